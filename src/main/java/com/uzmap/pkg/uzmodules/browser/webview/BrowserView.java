/*
 * Hosts a web page under a 45dp title bar, with a 3dp progress strip laid over the top edge of the
 * web view, and relays page events between the web view's clients and an outer BrowserHost. The
 * chrome and view clients are given this object as their host, and it updates the title bar and
 * progress strip before forwarding each event to the listener. destroy() nulls that listener, so
 * later events stop here, and sets the flag that turns loads, scripts and navigation into no-ops.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Map;

public class BrowserView extends LinearLayout implements BrowserHost {
	private BrowserHost listener;
	/**
	 * Mirrors the last setTitleVisible call; the two title color setters ignore their colors while
	 * it is false.
	 */
	private boolean visible;
	private TitleBar titleBar;
	private BrowserWebView webView;
	private ProgressBar2 progressBar;
	/**
	 * Tracks whether the strip is showing, so setVisibility runs only when a load first reports
	 * progress below 100.
	 */
	private boolean progressShown;
	private boolean destroyed;

	public BrowserView(Context con, BrowserHost host) {
		super(con);
		listener = host;
		setOrientation(VERTICAL);
		titleBar = new TitleBar(con, this);
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				UZUtility.dipToPix(45));
		titleBar.setLayoutParams(titleParams);
		addView(titleBar);

		// The frame stacks the progress strip, added after the web view, on top of the web view's
		// upper edge.
		FrameLayout layout = new FrameLayout(con);
		webView = createWebView(con);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setWebChromeClient(new BrowserChromeClient(this));
		webView.setWebViewClient(new BrowserWebViewClient(this));
		layout.addView(webView);

		progressBar = new ProgressBar2(con, 0xFF45C01A);
		int progressHeight = UZUtility.dipToPix(3);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, progressHeight);
		progressBar.setLayoutParams(progressParams);
		layout.addView(progressBar);
		// Starts with the strip hidden at full width; this already reports 100 to the listener
		// passed in.
		onProgressChanged(100);

		// Zero height with weight 1 gives the frame all the height left under the title bar.
		LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				0);
		webParams.weight = 1;
		layout.setLayoutParams(webParams);
		addView(layout);
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Marks the view dead before tearing down the web view; exceptions from the web view's destroy
	 * are swallowed, so the flag and the null listener still hold.
	 */
	public void destroy() {
		destroyed = true;
		listener = null;
		if (null != webView) {
			try {
				webView.destroy();
			} catch (Exception e) {
			}
		}
	}

	public void setOptions(Bundle bundle) {
		if (null == bundle) {
			return;
		}
		// setTitleVisible must run before the two title color setters, which read visible; with
		// "visible" false both colors are dropped. A missing color key reads as 0, which
		// ProgressBar2 maps to its default color.
		setProgressColor(bundle.getInt("color"));
		setTitleVisible(bundle.getBoolean("visible", true));
		setTitleBackground(bundle.getInt("bg"));
		setTitleTextColor(bundle.getInt("textColor"));
		setZoomEnabled(bundle.getBoolean("scaleEnabled", false));
		String url = bundle.getString("url");
		// A null or empty url loads nothing and only shows a short toast; the other options have
		// already been applied.
		if (!TextUtils.isEmpty(url)) {
			Bundle header = bundle.getBundle("headers");
			Map<String, String> map = BrowserUtils.bundleToHashtable(header);
			loadUrl(url, map);
		} else {
			Toast.makeText(getContext(), "无效的url", Toast.LENGTH_SHORT).show();
		}
	}

	public void setProgressColor(int color) {
		progressBar.setColor(color);
	}

	public void setTitleBackground(int color) {
		if (!visible) {
			return;
		}
		titleBar.setBackgroundColor(color);
	}

	public void setTitleTextColor(int color) {
		if (!visible) {
			return;
		}
		titleBar.setTextColor(color);
	}

	public void setTitleVisible(boolean show) {
		visible = show;
		if (show) {
			titleBar.setVisibility(VISIBLE);
		} else {
			titleBar.setVisibility(GONE);
		}
	}

	public void setZoomEnabled(boolean enabled) {
		FileChooser.setZoomSupport(webView, enabled);
	}

	/**
	 * A null header map uses the one-argument load.
	 */
	public final void loadUrl(String url, Map<String, String> headers) {
		if (isDestroyed()) {
			return;
		}
		if (null == headers) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl(url, headers);
		}
	}

	public final void executeJs(String js) {
		if (isDestroyed()) {
			return;
		}
		// Runs the script by loading it as a URL, e.g. executeJs("alert(1)") loads
		// "javascript:alert(1)".
		webView.loadUrl("javascript:" + js);
	}

	/**
	 * Returns whether a step back was taken; false after destroy or with no history.
	 */
	public final boolean goBack() {
		if (isDestroyed()) {
			return false;
		}
		boolean able = webView.canGoBack();
		if (able) {
			webView.goBack();
		}
		return able;
	}

	public final boolean goForward() {
		if (isDestroyed()) {
			return false;
		}
		boolean able = webView.canGoForward();
		if (able) {
			webView.goForward();
		}
		return able;
	}

	private ActivityResultCallback resultCallback;

	/**
	 * Hands the result to the pending callback once and clears it, which frees the single slot
	 * that startActivityForResult checks.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != resultCallback) {
			resultCallback.onActivityResult(requestCode, resultCode, data);
			resultCallback = null;
		}
	}

	/**
	 * Only one request may be pending. While one is, later requests are dropped without notice.
	 * A request that no app can handle is not left pending. This needs the listener that
	 * destroy() sets to null.
	 */
	@Override
	public final void startActivityForResult(ActivityResultCallback callback,
			Intent intent, int code) {
		if (null != resultCallback) {
			return;
		}
		resultCallback = callback;
		try {
			listener.startActivityForResult(callback, intent, code);
		} catch (ActivityNotFoundException e) {
			resultCallback = null;
			throw e;
		}
	}

	/**
	 * Returns true only when the web view stepped back; otherwise the listener is told and false
	 * is returned whatever it does.
	 */
	@Override
	public boolean onBackPressed() {
		if (null == webView) {
			return false;
		}
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (null != listener) {
			listener.onBackPressed();
		}
		return false;
	}

	@Override
	public void onPageStarted(String url) {
		if (null != listener) {
			listener.onPageStarted(url);
		}
	}

	@Override
	public void onPageFailed(String url) {
		if (null != listener) {
			listener.onPageFailed(url);
		}
	}

	/**
	 * Forcing 100 here hides the strip even if full progress was never reported.
	 */
	@Override
	public void onPageFinished(String url) {
		if (null != listener) {
			listener.onPageFinished(url);
		}
		this.onProgressChanged(100);
	}

	/**
	 * Maps percent to the bar's 0..10000 scale, e.g. 37 becomes 3700; any value of 100 or more
	 * fills the bar and hides it.
	 */
	@Override
	public void onProgressChanged(int progress) {
		if (null != progressBar) {
			if (progress >= 100) {
				progressBar.setProgress(10000);
				progressBar.setVisibility(GONE);
				progressShown = false;
			} else {
				if (!progressShown) {
					progressBar.setVisibility(VISIBLE);
					progressShown = true;
				}
				progressBar.setProgress(progress * 10000 / 100);
			}
		}
		if (null != listener) {
			listener.onProgressChanged(progress);
		}
	}

	/**
	 * The listener hears every title; the bar only takes it when it and all its ancestors are
	 * visible, so a hidden bar keeps its old text.
	 */
	@Override
	public void onTitleChanged(String title) {
		if (null != listener) {
			listener.onTitleChanged(title);
		}
		if (!titleBar.isShown()) {
			return;
		}
		titleBar.setTitle(title);
	}

	/**
	 * Throws ClassCastException when the view was built with a non-Activity context.
	 */
	@Override
	public Activity getActivity() {
		return (Activity) getContext();
	}

	@Override
	public View getView() {
		return webView;
	}

	/**
	 * Devices flagged by BrowserUtils get a software layer.
	 */
	static BrowserWebView createWebView(Context context) {
		BrowserWebView wv = new BrowserWebView(context, null);
		if (BrowserUtils.isXiaomiDevice()) {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		return wv;
	}
}
