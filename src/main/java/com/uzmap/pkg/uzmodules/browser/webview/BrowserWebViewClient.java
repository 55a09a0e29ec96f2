/*
 * Handles page navigation events for the module's web view and reports them to a BrowserHost. Each
 * URL load is first offered to a FileChooser, and invalid URLs are swallowed. Pages that finish on
 * http or https trigger a cookie sync through CookieHelper. Redirect limits are always overridden,
 * and SSL errors are left to the user through a dialog.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.URLUtil;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

final class BrowserWebViewClient extends WebViewClient {

    private BrowserHost host;
    private FileChooser urlHandler;

    BrowserWebViewClient(BrowserHost host) {
        this.host = host;
        // Handles URLs that the page should not load itself
        this.urlHandler = new FileChooser(host);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means the web view does not load the URL itself. That happens when the
        // handler takes the URL or when URLUtil finds it invalid. Otherwise the host is told about
        // the new URL, and returning false lets the web view load it.
        if (urlHandler.shouldOverrideUrl(url)) {
            return true;
        }
        if (!URLUtil.isValidUrl(url)) {
            return true;
        }
        host.onPageStarted(url);
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        host.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.onPageFinished(url);
        // The prefix check covers both http and https; other schemes, such as file, skip the sync.
        if (url.startsWith("http")) {
            CookieHelper.getInstance(host.getActivity()).syncCookies();
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message dontResend, Message resend) {
        // Always resends, so the redirect chain continues past the web view's limit.
        resend.sendToTarget();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                   SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setTitle(DialogStrings.ALERT_TITLE);
        builder.setMessage(DialogStrings.SSL_ERROR_MESSAGE);
        builder.setPositiveButton(DialogStrings.BUTTON_CONTINUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // proceed() loads the page despite the certificate error, while the Abort button's
                // cancel() stops the load.
                handler.proceed();
            }
        });
        builder.setNegativeButton(DialogStrings.BUTTON_ABORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        builder.create().show();
    }

}
