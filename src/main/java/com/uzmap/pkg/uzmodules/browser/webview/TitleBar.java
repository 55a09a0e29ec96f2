/*
 * Builds a horizontal bar with a tappable back label and a single-line title, and routes back taps
 * to the host's onBackPressed; with BrowserView as host, that steps the web view back or passes
 * the press on to its own listener.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

public class TitleBar extends LinearLayout {
	private final BrowserHost listener;
	private TextView titleView;
	private TextView backButton;
	/**
	 * Static starting colors, read only when a bar is built, so changing them affects bars made
	 * afterwards, not existing ones.
	 */
	static int titleBackgroundColor = 0xFF393A3F;
	static int titleTextColor = 0xFFFFFFFF;

	TitleBar(Context context, BrowserHost host) {
		super(context);
		listener = host;
		buildViews(context);
	}

	private void buildViews(Context context) {
		setBackgroundColor(titleBackgroundColor);
		setOrientation(HORIZONTAL);

		backButton = new TextView(context);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		backButton.setTextColor(titleTextColor);
		backButton.setText(DialogStrings.BACK);
		int padding = UZUtility.dipToPix(15);
		backButton.setPadding(padding, 0, padding, 0);
		LayoutParams backParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backParams.gravity = Gravity.CENTER_VERTICAL;
		backButton.setLayoutParams(backParams);
		addView(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBackPressed();
			}
		});

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(titleTextColor);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// The title fills the width left after the back label, and long titles end in an ellipsis.
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		titleParams.leftMargin = UZUtility.dipToPix(13);
		titleView.setLayoutParams(titleParams);
		addView(titleView);
	}

	/**
	 * Recolors both the title and the back label.
	 */
	public void setTextColor(int color) {
		titleView.setTextColor(color);
		backButton.setTextColor(color);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
