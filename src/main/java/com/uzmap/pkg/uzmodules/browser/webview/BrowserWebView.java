/*
 * An smtt SDK web view whose only addition is that the Context and AttributeSet constructor, the
 * one layout inflation calls, hands itself to FileChooser.applySettings.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The browser's web view, set up by FileChooser.applySettings.
 */
public class BrowserWebView extends WebView {

	public BrowserWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FileChooser.applySettings(this);
	}
}
