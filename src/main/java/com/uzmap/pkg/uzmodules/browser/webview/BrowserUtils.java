/*
 * Static helpers for the browser module. They turn the module call's JSON arguments into Android
 * objects: RelativeLayout parameters from "rect", and Intent extras from "titleBar", "progress",
 * "headers" and "scaleEnabled". They also convert string maps between JSONObject, Bundle and
 * Hashtable, reset a view's layer type and check the device build. The map converters share the
 * same rules: null or empty input gives null, empty keys are dropped and null values become empty
 * strings.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class BrowserUtils {


    /**
     * Missing or empty rect fields default to "0" for position and margins and to "auto" for size,
     * and each is then parsed by UZUtility.parseCssPixel. Position and margin are added together,
     * so x 10 with marginLeft 5 gives leftMargin 15. Right and bottom margins come only from
     * marginRight and marginBottom.
     */
    public static RelativeLayout.LayoutParams buildLayoutParams(UZModuleContext context) {
        String left = null, top = null;
        String width = null, height = null;
        String marginTop = null, marginLeft = null, marginRight = null, marginBottom = null;
        JSONObject rect = context.optJSONObject("rect");
        if (rect != null) {
            left = rect.optString("x");
            if (TextUtils.isEmpty(left)) {
                left = "0";
            }
            top = rect.optString("y");
            if (TextUtils.isEmpty(top)) {
                top = "0";
            }
            width = rect.optString("w");
            if (TextUtils.isEmpty(width)) {
                width = "auto";
            }
            height = rect.optString("h");
            if (TextUtils.isEmpty(height)) {
                height = "auto";
            }
            marginTop = rect.optString("marginTop");
            if (TextUtils.isEmpty(marginTop)) {
                marginTop = "0";
            }
            marginLeft = rect.optString("marginLeft");
            if (TextUtils.isEmpty(marginLeft)) {
                marginLeft = "0";
            }
            marginRight = rect.optString("marginRight");
            if (TextUtils.isEmpty(marginRight)) {
                marginRight = "0";
            }
            marginBottom = rect.optString("marginBottom");
            if (TextUtils.isEmpty(marginBottom)) {
                marginBottom = "0";
            }
        }
        // These checks also run when rect is absent. In that case only width and height get
        // defaults, and position and margins are still null when parsed.
        if (TextUtils.isEmpty(width)) {
            width = "auto";
        }

        if (TextUtils.isEmpty(height)) {
            height = "auto";
        }


        int left_ = UZUtility.parseCssPixel(left);
        int top_ = UZUtility.parseCssPixel(top);
        int width_ = UZUtility.parseCssPixel(width);
        int height_ = UZUtility.parseCssPixel(height);
        int marginTop_ = UZUtility.parseCssPixel(marginTop);
        int marginLeft_ = UZUtility.parseCssPixel(marginLeft);
        int marginRight_ = UZUtility.parseCssPixel(marginRight);
        int marginBottom_ = UZUtility.parseCssPixel(marginBottom);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_, height_);
        params.rightMargin = 0;
        params.rightMargin += marginRight_;
        params.bottomMargin = 0;
        params.bottomMargin += marginBottom_;
        params.leftMargin = left_;
        params.topMargin = top_;
        params.leftMargin += marginLeft_;
        params.topMargin += marginTop_;
        return params;
    }

    /**
     * Does nothing if either argument is null. Each option falls back to a default when absent:
     * visible is true, the title colors come from TitleBar, scaleEnabled is false and the progress
     * bar gets a fixed color.
     */
    public static void applyTitleBarExtras(Intent intent, UZModuleContext moduleContext) {
        if (moduleContext == null || intent == null) {
            return;
        }
        JSONObject titleBar = moduleContext.optJSONObject("titleBar");
        if (titleBar == null) {
            titleBar = new JSONObject();
        }
        String key = "visible";
        boolean visible = titleBar.optBoolean(key, true);
        intent.putExtra(key, visible);
        String bgColor = titleBar.optString("bg");
        // An empty bg string keeps TitleBar.titleBackgroundColor; any other value goes through
        // UZUtility.parseCssColor. The text color follows the same rule.
        int bg = TextUtils.isEmpty(bgColor) ? TitleBar.titleBackgroundColor : UZUtility.parseCssColor(bgColor);
        intent.putExtra("bg", bg);
        String textColor = titleBar.optString("textColor");
        int textColorTemp = TextUtils.isEmpty(textColor) ? TitleBar.titleTextColor : UZUtility.parseCssColor(textColor);
        intent.putExtra("textColor", textColorTemp);
        boolean scaleEnabled = moduleContext.optBoolean("scaleEnabled", false);
        intent.putExtra("scaleEnabled", scaleEnabled);
        JSONObject progress = moduleContext.optJSONObject("progress");
        if (progress == null) {
            progress = new JSONObject();
        }
        String progressColor = progress.optString("color");
        int color;
        if (TextUtils.isEmpty(progressColor)) {
            color = 0xFF45C01A;
        } else {
            color = UZUtility.parseCssColor(progressColor);
        }
        intent.putExtra("color", color);
        // headers are copied as a Bundle of strings. An empty headers object yields a null Bundle,
        // which is still put under the key.
        JSONObject headers = moduleContext.optJSONObject("headers");
        if (headers != null) {
            Bundle headersBundle = jsonToBundle(headers);
            intent.putExtra("headers", headersBundle);
        }
    }


    /**
     * Returns true only on API level 16 (JELLY_BEAN) when the lowercased build fingerprint
     * contains the checked marker. A null fingerprint is treated as empty, and every other API
     * level returns false.
     */
    public static boolean isXiaomiDevice() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            String fingerprint = Build.FINGERPRINT;
            if (fingerprint == null) {
                fingerprint = "";
            }
            fingerprint = fingerprint.toLowerCase();
            return fingerprint.contains("xiaomi");
        }
        return false;
    }


    /**
     * Switches the view to LAYER_TYPE_NONE when it uses a hardware or software layer. Null views
     * are ignored, as are API levels below 11, where getLayerType does not exist.
     */
    public static void resetLayerType(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (view != null) {
                int type = view.getLayerType();
                if (type != View.LAYER_TYPE_NONE) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }


    /**
     * Returns null rather than an empty table for null or empty input. Values are read with
     * optString, so non-string JSON values are stored in their string form.
     */
    public static Hashtable<String, String> jsonToHashtable(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        Hashtable<String, String> mTable = new Hashtable<String, String>(json.length());
        @SuppressWarnings("unchecked")
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            String value = json.optString(k);
            if (TextUtils.isEmpty(k))
                continue;
            // Hashtable rejects null values, so any null is replaced by an empty string.
            if (value == null) {
                value = "";
            }
            mTable.put(k, value);
        }
        return mTable;
    }

    /**
     * Same rules as jsonToHashtable, but the entries are stored with putString so the result can
     * be carried as an Intent extra.
     */
    public static Bundle jsonToBundle(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        @SuppressWarnings("unchecked")
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            String value = json.optString(k);
            if (TextUtils.isEmpty(k))
                continue;
            if (value == null) {
                value = "";
            }
            bundle.putString(k, value);
        }
        return bundle;
    }

    public static Hashtable<String, String> bundleToHashtable(Bundle source) {
        if (source == null || source.size() == 0) {
            return null;
        }
        Hashtable<String, String> mTable = new Hashtable<String, String>(source.size());
        Set<String> keys = source.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String k = it.next();
            // getString can return null for an entry; it is stored as an empty string because
            // Hashtable refuses null values.
            String value = source.getString(k);
            if (TextUtils.isEmpty(k))
                continue;
            if (value == null) {
                value = "";
            }
            mTable.put(k, value);
        }
        return mTable;
    }
}
