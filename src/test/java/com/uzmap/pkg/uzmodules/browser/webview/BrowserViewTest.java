/*
 * Robolectric tests of BrowserView, driven through a recording BrowserHost: host callbacks append
 * to events, intents the view asks the host to start go to chosen, and JavaScript dialog outcomes
 * land in results. The web view is the first child of the container getView returns, and its
 * shadow exposes the clients BrowserView installed, so the tests call those clients directly to
 * play the engine's part. open turns a module-call JSON into extras the way a caller would, with
 * BrowserUtils.applyTitleBarExtras plus a url extra, and passes them to setOptions.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final List<Intent> chosen = new ArrayList<>();
    private final BrowserView browser = new BrowserView(activity, new BrowserHost() {
        // Throwing for the sound-recorder intent acts as a device without a recorder, and the
        // microphone upload case relies on it to reach its fallback.
        public void startActivityForResult(ActivityResultCallback callback, Intent intent, int code) {
            if (MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(intent.getAction())) {
                throw new ActivityNotFoundException();
            }
            chosen.add(intent);
        }

        // Each call is recorded, so the tests can count how often back fell through from the page
        // to the host.
        public boolean onBackPressed() {
            events.add("back");
            return true;
        }

        public void onPageStarted(String url) {
            events.add("started " + url);
        }

        public void onPageFailed(String url) {
            events.add("failed " + url);
        }

        public void onPageFinished(String url) {
            events.add("finished " + url);
        }

        public void onProgressChanged(int progress) {
            events.add("progress " + progress);
        }

        public void onTitleChanged(String title) {
            events.add("title " + title);
        }

        public Activity getActivity() {
            return activity;
        }

        public View getView() {
            return null;
        }
    });
    private final WebView web = (WebView) ((ViewGroup) browser.getView()).getChildAt(0);
    private final ShadowWebView shadowWeb = shadowOf(web);
    private final WebViewClient client = shadowWeb.getWebViewClient();
    private final WebChromeClient chrome = shadowWeb.getWebChromeClient();
    private final List<Object> results = new ArrayList<>();
    /**
     * Prompt results are recorded as the entered string and all others as their boolean outcome,
     * so an accepted alert or confirm appears as true.
     */
    private final JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
        public void onJsResultComplete(JsResult result) {
            results.add(result instanceof JsPromptResult
                    ? ((JsPromptResult) result).getStringResult() : result.getResult());
        }
    };

    {
        // Attaching the view comes first; clearing events afterwards drops any callbacks caused by
        // setup.
        activity.setContentView(browser);
        events.clear();
    }

    private void open(String args) throws Exception {
        UZModuleContext moduleContext = new UZModuleContext(args);
        Intent intent = new Intent();
        BrowserUtils.applyTitleBarExtras(intent, moduleContext);
        intent.putExtra("url", moduleContext.optString("url"));
        browser.setOptions(intent.getExtras());
    }

    /**
     * These helpers rely on the layout order: the title bar is the browser's child 0, its title
     * text is the bar's child 1, and the progress strip is child 1 of the browser's child 1.
     */
    private View titleBar() {
        return browser.getChildAt(0);
    }

    private TextView titleText() {
        return (TextView) ((ViewGroup) titleBar()).getChildAt(1);
    }

    private ProgressBar2 progressStrip() {
        return (ProgressBar2) ((ViewGroup) browser.getChildAt(1)).getChildAt(1);
    }

    /**
     * AlertDialog delivers button clicks through a posted message, so the looper is idled before
     * the result is checked.
     */
    private AlertDialog clickDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Removes and returns the next activity the test activity started, or null when there is none.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Headers go out with the load, scaleEnabled turns on built-in zoom, and the titleBar and
     * progress colours style the bar, the title text and the progress strip.
     */
    @Test
    public void optionsFromTheModuleCallStyleTheBarAndLoadTheUrl() throws Exception {
        open("{\"url\":\"http://example.com/a\",\"headers\":{\"X-Token\":\"7\"},\"scaleEnabled\":true,"
                + "\"titleBar\":{\"bg\":\"#102030\",\"textColor\":\"#FF0000\"},\"progress\":{\"color\":\"#00FF00\"}}");
        assertEquals("http://example.com/a", shadowWeb.getLastLoadedUrl());
        assertEquals("7", shadowWeb.getLastAdditionalHttpHeaders().get("X-Token"));
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertEquals(View.VISIBLE, titleBar().getVisibility());
        assertEquals(0xFF102030, ((ColorDrawable) titleBar().getBackground()).getColor());
        assertEquals(0xFFFF0000, titleText().getCurrentTextColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) progressStrip().getDrawable()).getColor());

        // With no arguments the extras hold defaults: a visible bar, the listed colours, zoom off,
        // and no headers extra at all.
        Intent defaults = new Intent();
        BrowserUtils.applyTitleBarExtras(defaults, new UZModuleContext("{}"));
        assertTrue(defaults.getBooleanExtra("visible", false));
        assertEquals(0xFF393A3F, defaults.getIntExtra("bg", 0));
        assertEquals(0xFFFFFFFF, defaults.getIntExtra("textColor", 0));
        assertEquals(0xFF45C01A, defaults.getIntExtra("color", 0));
        assertFalse(defaults.getBooleanExtra("scaleEnabled", true));
        assertFalse(defaults.hasExtra("headers"));
    }

    /**
     * A hidden bar ignores its bg and keeps the default colour; an empty url loads nothing and
     * shows a toast instead.
     */
    @Test
    public void hiddenBarKeepsItsColorsAndAnEmptyUrlOnlyToasts() throws Exception {
        open("{\"url\":\"\",\"titleBar\":{\"visible\":false,\"bg\":\"#102030\"}}");
        assertEquals(View.GONE, titleBar().getVisibility());
        assertEquals(0xFF393A3F, ((ColorDrawable) titleBar().getBackground()).getColor());
        assertNull(shadowWeb.getLastLoadedUrl());
        assertEquals("无效的url", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Left margin is x plus marginLeft, 10 + 5 = 15 dp; the string y "20px" is accepted; a missing
     * h gives MATCH_PARENT height.
     */
    @Test
    public void layoutParamsFollowTheRect() throws Exception {
        RelativeLayout.LayoutParams params = BrowserUtils.buildLayoutParams(new UZModuleContext(
                "{\"rect\":{\"x\":10,\"y\":\"20px\",\"w\":300,\"marginLeft\":5,\"marginBottom\":8}}"));
        assertEquals(UZUtility.dipToPix(15), params.leftMargin);
        assertEquals(UZUtility.dipToPix(20), params.topMargin);
        assertEquals(UZUtility.dipToPix(8), params.bottomMargin);
        assertEquals(UZUtility.dipToPix(300), params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);

        // With no rect the view fills its parent with zero margins.
        params = BrowserUtils.buildLayoutParams(new UZModuleContext("{}"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(0, params.leftMargin + params.topMargin);
    }

    /**
     * With no history goBack and goForward return false, and back reaches the host both from
     * onBackPressed, which still returns false, and from the bar's back button, its child 0.
     */
    @Test
    public void navigationUsesPageHistoryBeforeTheHostAndStopsAfterDestroy() {
        assertFalse(browser.goBack());
        assertFalse(browser.goForward());
        assertFalse(browser.onBackPressed());
        ((ViewGroup) titleBar()).getChildAt(0).performClick();
        assertEquals("[back, back]", events.toString());

        // Null headers reach the web view as none at all.
        browser.loadUrl("http://example.com/1", null);
        assertNull(shadowWeb.getLastAdditionalHttpHeaders());
        browser.loadUrl("http://example.com/2", null);
        // executeJs runs the script by loading it as a javascript: url.
        browser.executeJs("go()");
        assertEquals("javascript:go()", shadowWeb.getLastLoadedUrl());
        // Three history entries give the page somewhere to go back and forward, so back is handled
        // by page history and the host hears nothing new.
        for (int page = 1; page <= 3; page++) {
            shadowWeb.pushEntryToHistory("http://example.com/" + page);
        }
        assertTrue(browser.onBackPressed());
        assertTrue(browser.goBack());
        assertTrue(browser.goForward());
        // Both onBackPressed and goBack end in a web view goBack.
        assertEquals(2, shadowWeb.getGoBackInvocations());
        assertEquals(1, shadowWeb.getGoForwardInvocations());
        assertEquals("[back, back]", events.toString());

        // After destroy every call is ignored: the last load stays javascript:go(), navigation
        // reports false, and client callbacks no longer reach the host.
        browser.destroy();
        browser.loadUrl("http://example.com/3", null);
        browser.executeJs("late()");
        assertFalse(browser.goBack());
        assertEquals("javascript:go()", shadowWeb.getLastLoadedUrl());
        chrome.onProgressChanged(web, 50);
        assertEquals("[back, back]", events.toString());
    }

    /**
     * Progress below 100 shows the strip and 100 hides it, and the title fills the bar.
     */
    @Test
    public void pageEventsReachTheHostTheStripAndTheBar() {
        client.onPageStarted(web, "http://example.com/", null);
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progressStrip().getVisibility());
        chrome.onReceivedTitle(web, "Example");
        assertEquals("Example", titleText().getText().toString());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progressStrip().getVisibility());
        // onPageFinished reports finished and then a progress of 100 to the host, as the expected
        // list records.
        client.onPageFinished(web, "http://example.com/");
        assertEquals("[started http://example.com/, progress 40, title Example, progress 100, "
                + "finished http://example.com/, progress 100]", events.toString());
    }

    @Test
    public void pageDialogsCompleteTheirResults() {
        // The alert shows the page's message, and its button completes the result as true.
        chrome.onJsAlert(web, "http://example.com/", "hello", new JsResult(receiver));
        assertEquals("hello", shadowOf(clickDialog(DialogInterface.BUTTON_POSITIVE)).getMessage());
        // The positive button completes a confirm as true; the negative one cancels it, which adds
        // nothing to results, so only wasCancelled shows it.
        chrome.onJsConfirm(web, "http://example.com/", "sure?", new JsResult(receiver));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        JsResult confirm = new JsResult(receiver);
        chrome.onJsConfirm(web, "http://example.com/", "sure?", confirm);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
        // The prompt dialog's view is its EditText, and the text typed there comes back as the
        // prompt's string result.
        chrome.onJsPrompt(web, "http://example.com/", "name?", "anon", new JsPromptResult(receiver));
        EditText input = (EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        input.setText("Li Lei");
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        SslErrorHandler ssl = new SslErrorHandler() {
            public void proceed() {
                results.add("proceed");
            }

            public void cancel() {
                results.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("x", "y", (Date) null, null), "https://x/");
        // The SSL dialog's positive button proceeds with the load and its negative button cancels
        // it.
        client.onReceivedSslError(web, ssl, error);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        client.onReceivedSslError(web, ssl, error);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[true, true, Li Lei, proceed, cancel]", results.toString());
        results.clear();

        GeolocationPermissions.Callback geo = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                results.add(origin + " " + allow + " " + retain);
            }
        };
        // The message uses the origin's host without its scheme, while the callback receives the
        // full origin; allowing grants and retains permission, denying does neither.
        chrome.onGeolocationPermissionsShowPrompt("http://maps.example.com", geo);
        AlertDialog dialog = clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("maps.example.com" + DialogStrings.GEO_MESSAGE_SUFFIX, shadowOf(dialog).getMessage());
        chrome.onGeolocationPermissionsShowPrompt("http://maps.example.com", geo);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        WebStorage.QuotaUpdater quota = new WebStorage.QuotaUpdater() {
            public void updateQuota(long size) {
                results.add(size);
            }
        };
        // The arguments are quota 10 and an estimated size of 5000, then 200 MiB: the first
        // estimate becomes the new quota, the second is refused and the current 10 kept.
        chrome.onExceededDatabaseQuota("u", "db", 10, 5000, 0, quota);
        chrome.onExceededDatabaseQuota("u", "db", 10, 200L * 1024 * 1024, 0, quota);
        assertEquals("[http://maps.example.com true true, http://maps.example.com false false, 5000, 10]",
                results.toString());
    }

    /**
     * Each openFileChooser either starts an intent through the host or completes the page's
     * callback with null, so after each step chosen and picked show which happened.
     */
    @Test
    public void fileUploadStartsTheChooserAndHandsThePickToThePage() {
        List<Uri> picked = new ArrayList<>();
        ValueCallback<Uri> page = picked::add;
        // An image type opens a chooser that wraps a content intent of that type and offers a
        // camera capture intent as its first initial intent.
        chrome.openFileChooser(page, "image/*", "");
        Intent chooser = chosen.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A request made while one is still pending starts no new chooser and adds a null to
        // picked at once; the later result still reaches the page.
        chrome.openFileChooser(page, "*/*", "");
        assertEquals(Arrays.asList((Uri) null), picked);
        // The returned data uri is handed to the waiting callback.
        browser.onActivityResult(100001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));
        assertEquals(Uri.parse("content://files/7"), picked.get(1));

        chrome.openFileChooser(page, "*/*", "");
        chooser = chosen.get(1);
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A cancelled result hands null to the page so it is not left waiting.
        browser.onActivityResult(100001, Activity.RESULT_CANCELED, null);
        assertNull(picked.get(2));

        // With the camera hint the intent started carries EXTRA_OUTPUT, and an OK result without
        // data gives the page that output uri.
        chrome.openFileChooser(page, "image/*", "camera");
        camera = chosen.get(2);
        browser.onActivityResult(100001, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked.get(3));

        // With the microphone hint the host throws for the recorder, so the view falls back to a
        // chooser for any type, and the failed start adds nothing to picked.
        chrome.openFileChooser(page, "audio/*", "microphone");
        chooser = chosen.get(3);
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        browser.onActivityResult(100001, Activity.RESULT_CANCELED, null);
        // Five answers have now been given: null, the content uri, null, the camera output and
        // null.
        assertEquals(5, picked.size());
        assertNull(picked.get(4));
        // With nothing pending a new request starts a chooser again, making the fifth intent.
        chrome.openFileChooser(page, "*/*", "");
        assertEquals(5, chosen.size());
    }

    /**
     * Links the page cannot load itself are consumed and handed to other apps; ordinary web links
     * are left to the web view.
     */
    @Test
    public void linksThatLeaveThePageGoToOtherAppsAndInvalidOnesStay() {
        // A wtai call link is consumed and redialled as a tel: uri with the number that follows
        // mc;.
        assertTrue(client.shouldOverrideUrlLoading(web, "wtai://wp/mc;10086"));
        assertEquals(Uri.parse("tel:10086"), nextStarted().getData());

        // An intent url whose package is not installed is consumed and opens a market search for
        // that package instead.
        String app = "intent://scan/#Intent;scheme=demo;package=com.example.scanner;end";
        assertTrue(client.shouldOverrideUrlLoading(web, app));
        assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"), nextStarted().getData());

        // Once a package resolves the intent's scheme url, the link is still consumed, but no
        // started activity is recorded.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "Scan";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("demo://scan/")).setPackage("com.example.scanner"), scanner);
        assertTrue(client.shouldOverrideUrlLoading(web, app));
        assertNull(nextStarted());

        // Unparsable text is consumed so the web view never tries to load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "not a url"));
        // An ordinary https link is left to the web view, and the client reports its start to the
        // host right away.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
        assertNull(nextStarted());
        assertEquals("[started https://example.com/next]", events.toString());
    }

    /**
     * The listener installed on the web view sends the download url to the system as an
     * ACTION_VIEW intent.
     */
    @Test
    public void downloadsGoToTheSystem() {
        shadowWeb.getDownloadListener().onDownloadStart("http://example.com/f.zip", "ua", "", "application/zip", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/f.zip"), view.getData());
    }
}
