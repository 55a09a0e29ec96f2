/*
 * Lazily builds one shared cookie setup that accepts cookies and, below Lollipop, clears session
 * and expired cookies once at creation; syncCookies pushes cookies to storage only on those older
 * versions.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

class CookieHelper {
	private CookieManager cookieManager;
	private CookieSyncManager syncManager;
	private static CookieHelper instance;

	private CookieHelper(Context context) {
		// A failed sync manager is left null, which turns syncCookies into a no-op.
		try {
			syncManager = CookieSyncManager.createInstance(context);
		} catch (Exception e) {
		}
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookie();
			cookieManager.removeExpiredCookie();
		}
	}

	public static final synchronized CookieHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CookieHelper(context);
		}
		return instance;
	}

	public final void syncCookies() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (null == syncManager) {
				return;
			}
			syncManager.sync();
		}
	}
}
