/*
 * User-facing Chinese texts for the browser's dialogs and title bar, kept as package-private
 * constants; the geolocation test expects GEO_MESSAGE_SUFFIX to follow the requesting origin's
 * host.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

/**
 * 对话框与标题栏上的文字
 */
final class DialogStrings {
	static final String ALERT_TITLE = "提示";
	static final String CONFIRM_TITLE = "确认";
	static final String SSL_ERROR_MESSAGE = "该网站的安全证书有问题，是否继续？";
	static final String BUTTON_CONTINUE = "继续";
	static final String BUTTON_ABORT = "中止";
	static final String BUTTON_OK = "确定";
	static final String BUTTON_CANCEL = "取消";
	static final String GEO_MESSAGE_SUFFIX = " 想要使用您的位置信息";
	static final String GEO_TITLE = "位置信息";
	static final String BUTTON_DENY = "拒绝";
	static final String BACK = "返回";
}
