/*
 * Callbacks the browser view needs from the code that shows it: starting activities on its behalf,
 * handling back, hearing page start, failure, finish, progress and title changes, and supplying
 * its activity and view.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * What the browser view needs from the code that shows it, and the page events it hears.
 */
public interface BrowserHost {
	void startActivityForResult(ActivityResultCallback callback, Intent intent, int requestCode);

	boolean onBackPressed();

	void onPageStarted(String url);

	void onPageFailed(String url);

	void onPageFinished(String url);

	void onProgressChanged(int progress);

	void onTitleChanged(String title);

	Activity getActivity();

	View getView();
}
