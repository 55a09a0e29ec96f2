/*
 * Builds the browser's download listener: every download becomes an ACTION_VIEW intent for its
 * url, started from the given activity, so another app handles it. User agent, content
 * disposition, mime type and length are ignored.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Downloads are left to the system: the url goes out in an ACTION_VIEW intent.
 */
class DownloadHelper {

	static DownloadListener create(final Activity activity) {
		return new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		};
	}
}
