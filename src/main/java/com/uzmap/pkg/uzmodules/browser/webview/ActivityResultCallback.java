/*
 * Carries a started activity's request code, result code and returned intent back to whoever
 * started it.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Intent;

/**
 * Receives the result of an activity started through BrowserHost.startActivityForResult.
 */
public interface ActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
