/*
 * Connects the web view's chrome callbacks to a BrowserHost. Progress and title changes are
 * forwarded to the host. JavaScript alert, confirm and prompt calls and geolocation requests are
 * answered through modal AlertDialogs built on the host's activity. File selection is handed to a
 * FileChooser. Every dialog is non-cancelable, so the pending JsResult, JsPromptResult or
 * permission callback is settled through one of its buttons rather than by a back-press. At most
 * one FileChooser exists at a time: it is kept in a field until its activity result arrives and is
 * then cleared.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

final class BrowserChromeClient extends WebChromeClient {

    private BrowserHost host;
    /**
     * Non-null only while a file chooser is waiting for its activity result; openFileChooser uses
     * it to refuse a second request.
     */
    private FileChooser fileChooser;

    BrowserChromeClient(BrowserHost host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        host.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        host.onTitleChanged(title);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Drop any hardware/software layer on the host view first
        BrowserUtils.resetLayerType(host.getView());
        return super.getDefaultVideoPoster();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        AlertDialog.Builder alert = new AlertDialog.Builder(host.getActivity());
        alert.setTitle(DialogStrings.ALERT_TITLE);
        alert.setMessage(message);
        // Back-press cannot close the dialog, so OK is the only way out and result.confirm() is
        // always reached from it.
        alert.setCancelable(false);
        alert.setPositiveButton(DialogStrings.BUTTON_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        // Wait for the user to click a button in the dialog.
        // Then complete the js so that the page can continue running.
        alert.create().show();
        return true;
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(host.getActivity());
        alert.setMessage(message);
        alert.setTitle(DialogStrings.CONFIRM_TITLE);
        alert.setCancelable(false);
        alert.setPositiveButton(DialogStrings.BUTTON_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        alert.setNegativeButton(DialogStrings.BUTTON_CANCEL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        // OK maps to result.confirm(), so JavaScript confirm() returns true, and Cancel maps to
        // result.cancel(), so it returns false. Returning true stops the web view from showing its
        // own dialog.
        alert.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(host.getActivity());
        dialog.setTitle(null);
        dialog.setMessage(message);
        // The text field holds the prompt's answer. It is prefilled with defaultValue when one is
        // given and fully selected on focus, so typing replaces it.
        final EditText input = new EditText(host.getActivity());
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        input.setSelectAllOnFocus(true);
        dialog.setView(input);
        dialog.setCancelable(false);
        dialog.setPositiveButton(DialogStrings.BUTTON_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whatever is in the field, even an empty string, becomes the value that
                // JavaScript prompt() returns; Cancel makes prompt() return null instead.
                result.confirm(input.getText().toString());
            }
        });
        dialog.setNegativeButton(DialogStrings.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                        long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        // 100MB max db quota
        long size = 100 * 1024 * 1024;

        // Grants the requested size when it is below the cap: a 50 MB request gives 50 MB. A
        // request of 100 MB or more leaves the quota at currentQuota, so the database does not
        // grow.
        if (estimatedSize < size) {
            quotaUpdater.updateQuota(estimatedSize);
        } else {
            quotaUpdater.updateQuota(currentQuota);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback callback) {

        String site = origin;
        if ("http".equals(Uri.parse(origin).getScheme())) {
            site = origin.substring("http://".length());
        }

        final String message = site + DialogStrings.GEO_MESSAGE_SUFFIX;

        AlertDialog.Builder dialog = new AlertDialog.Builder(host.getActivity());
        dialog.setMessage(message);
        dialog.setTitle(DialogStrings.GEO_TITLE);
        dialog.setCancelable(false);
        dialog.setPositiveButton(DialogStrings.BUTTON_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Allows the origin and asks the engine to remember the grant.
                callback.invoke(origin, true, true);
            }
        });
        dialog.setNegativeButton(DialogStrings.BUTTON_DENY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Denies without retaining the decision, so the same origin may be prompted again
                // later.
                callback.invoke(origin, false, false);
            }
        });
        dialog.show();

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // While a chooser is already open, the new request is answered with null at once, so the
        // page's callback does not stay pending.
        if (this.fileChooser != null) {
            valueCallback.onReceiveValue(null);
            return;
        }
        this.fileChooser = new FileChooser(host);
        fileChooser.setResultCallback(new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent intent) {
                // Only results with request code 100001 are routed to the chooser. Clearing the
                // field afterwards lets the next openFileChooser call create a fresh one.
                if (100001 == requestCode) {
                    if (fileChooser != null) {
                        fileChooser.onActivityResult(resultCode, intent);
                        fileChooser = null;
                    }
                }
            }
        });
        // The field is set before the chooser opens, so a second request that arrives meanwhile is
        // refused.
        fileChooser.openFileChooser(valueCallback, acceptType, capture);
    }

}
