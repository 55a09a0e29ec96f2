/*
 * Turns page file-upload requests into Android picker intents, starts them through a BrowserHost
 * with request code 100001, and hands the picked Uri to the page's callback; it also decides which
 * navigations leave the WebView and applies WebView settings. The upload flow keeps its state in
 * fields: openFileChooser stores the page callback and the camera output Uri, startChooserActivity
 * records whether the generic fallback picker was used, and onActivityResult reads both to pick
 * the result. setResultCallback must be called before a chooser starts, since that callback is
 * what the host stores and calls back with the result.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Browser;
import android.provider.MediaStore;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * 辅助类：处理文件上传选择、外部链接跳转与WebView设置
 */
class FileChooser {

	static int sdkVersion = Build.VERSION.SDK_INT;
	final static Pattern urlPattern = Pattern
			.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

	protected ValueCallback<Uri> filePathCallback;
	protected Uri cameraImageUri;
	protected boolean resultReceived;
	/**
	 * True while the generic picker, started after a failed launch, is outstanding.
	 */
	protected boolean useFallbackChooser;
	private BrowserHost activityProvider;
	private ActivityResultCallback resultCallback;

	FileChooser(BrowserHost host) {
		this.activityProvider = host;
	}

	public void setResultCallback(ActivityResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	/**
	 * A cancel from the fallback chooser clears the flag and passes null to the callback, as no
	 * other result follows it.
	 */
	public void onActivityResult(int resultCode, Intent data) {
		// The fallback chooser was cancelled.
		if (resultCode == Activity.RESULT_CANCELED
				&& useFallbackChooser) {
			useFallbackChooser = false;
			filePathCallback.onReceiveValue(null);
			return;
		}

		// A picker returns its choice as the intent's data Uri.
		Uri result = null;
		if (data != null && resultCode == Activity.RESULT_OK) {
			result = data.getData();
		}
		// A camera app that wrote to EXTRA_OUTPUT returns OK with no data; the Uri built for it is
		// returned even when the file is missing, and the media scan runs only when it exists.
		if (result == null && data == null && resultCode == Activity.RESULT_OK) {
			// 在使用摄像头的情况下
			// 判断显然的路径(由传递给相机活动的URI创建)
			// 照片是否存在.
			if (null != cameraImageUri) {
				File cameraFile = new File(cameraImageUri.toString().replaceFirst(
						"file://", ""));
				if (cameraFile.exists()) {
					// 如果它存在，在媒体提供者中添加图片,
					// 这样它就像它插入的。
					activityProvider.getActivity().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									cameraImageUri));
				}
				result = cameraImageUri;
			}
		}
		filePathCallback.onReceiveValue(result);
		resultReceived = true;
		useFallbackChooser = false;
	}

	/**
	 * acceptType and capture must be non-null. While a page callback is stored, new requests
	 * return at once.
	 */
	public void openFileChooser(ValueCallback<Uri> callback,
			String acceptType, String capture) {
		if (filePathCallback != null) {
			return;
		}
		filePathCallback = callback;

		String[] split = acceptType.split(";");
		String mainTypes = split[0];
		String captureTypes = capture.length() > 0 ? capture : "filesystem";
		if (capture.equals("filesystem")) {
			for (String part : split) {
				String[] kv = part.split("=");
				if (kv.length == 2) {
					if ("capture".equals(kv[0])) {
						captureTypes = kv[1];
					}
				}
			}
		}

		// Cleared so a leftover camera Uri is not reported for a video, audio or plain content
		// pick; createCameraIntent sets it again whenever a camera option is offered.
		cameraImageUri = null;

		if (mainTypes.equals("image/*")) {

			if (captureTypes.equals("camera")) {
				startChooserActivity(createCameraIntent());
				return;
			}
			// The chooser lists the camera as an extra entry next to the image content picker
			// carried in EXTRA_INTENT.
			Intent i = createChooser(new Intent[] { createCameraIntent() });
			i.putExtra(Intent.EXTRA_INTENT,
					createContentIntent("image/*"));

			startChooserActivity(i);

		} else if (mainTypes.equals("video/*")) {
			if (captureTypes.equals("camcorder")) {
				startChooserActivity(createVideoIntent());
				return;
			}

			Intent i = createChooser(new Intent[] { createVideoIntent() });
			i.putExtra(Intent.EXTRA_INTENT,
					createContentIntent("video/*"));
			startChooserActivity(i);

		} else if (mainTypes.equals("audio/*")) {
			// Audio-only with specified content-type
			if (captureTypes.equals("microphone")) {
				startChooserActivity(createAudioIntent());
				return;
			}

			Intent i = createChooser(new Intent[] { createAudioIntent() });
			i.putExtra(Intent.EXTRA_INTENT,
					createContentIntent("audio/*"));
			startChooserActivity(i);

		} else {
			// Any other type, including an empty one, gets the all-files picker with camera,
			// camcorder and recorder entries.
			startChooserActivity(createFileChooserIntent());
		}
	}

	/**
	 * When the host is a BrowserView, a failed launch frees its pending slot before rethrowing, so
	 * the fallback launch here is not dropped. If the fallback also fails, a long toast reports
	 * the feature as disabled.
	 */
	private void startChooserActivity(Intent intent) {
		try {
			activityProvider.startActivityForResult(resultCallback, intent,
					100001);
		} catch (ActivityNotFoundException e) {
			// No installed app was able to handle the intent that
			// we sent, so fallback to the default file browser.
			try {
				useFallbackChooser = true;
				activityProvider.startActivityForResult(resultCallback,
						createFileChooserIntent(),
						100001);
			} catch (ActivityNotFoundException e2) {
				// Nothing can handle the intent, then the functionality
				// should not be supported.
				Toast.makeText(activityProvider.getActivity(), "文件上传功能已停用",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private Intent createFileChooserIntent() {
		Intent content = new Intent(Intent.ACTION_GET_CONTENT);
		content.addCategory(Intent.CATEGORY_OPENABLE);
		content.setType("*/*");
		Intent chooser = createChooser(createCameraIntent(), createVideoIntent(),
				createAudioIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, content);
		return chooser;
	}

	/**
	 * The given intents become extra entries through EXTRA_INITIAL_INTENTS; callers put the main
	 * intent in EXTRA_INTENT.
	 */
	private Intent createChooser(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
		return chooser;
	}

	private Intent createContentIntent(String type) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(type);
		return i;
	}

	/**
	 * Side effect: replaces cameraImageUri, which onActivityResult later falls back to.
	 */
	private Intent createCameraIntent() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraImageUri = createImageUri();
		camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		return camera;
	}

	/**
	 * Builds DCIM/browser-photos/<current millis>.jpg; the folder is created here, but the file is
	 * left for the camera to write.
	 */
	protected Uri createImageUri() {
		File dcimDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File browserDir = new File(dcimDir.getAbsolutePath() + File.separator
				+ "browser-photos");
		browserDir.mkdirs();
		String path = browserDir.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		File image = new File(path);
		return Uri.fromFile(image);
	}

	protected Intent createVideoIntent() {
		Intent camcorder = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		return camcorder;
	}

	protected Intent createAudioIntent() {
		Intent soundRecorder = new Intent(
				MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		return soundRecorder;
	}

	/**
	 * Returns false to let the WebView load the URL itself and true once it has been handled
	 * elsewhere; URLs that URLUtil accepts as valid never leave the WebView.
	 */
	public boolean shouldOverrideUrl(String url) {
		if (URLUtil.isValidUrl(url)) {
			return false;
		}
		if (url.startsWith("wtai://wp/")) {
			if (url.startsWith("wtai://wp/mc;")) {
				// tel:
				Intent intent = new Intent(
						Intent.ACTION_VIEW, Uri.parse("tel:"
								+ url.substring(13)));
				activityProvider.getActivity().startActivity(intent);
				return true;
			}
			if (url.startsWith("wtai://wp/sd;")) {
				return false;
			}
			if (url.startsWith("wtai://wp/ap;")) {
				return false;
			}
		}
		if (url.startsWith("about:")) {
			return false;
		}
		if (handleExternalUrl(url)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when another activity or a market search was started.
	 */
	boolean handleExternalUrl(String url) {
		Intent intent = null;
		// Parses intent: URIs and plain URIs alike; a parse error keeps the URL in the WebView.
		try {
			intent = Intent.parseUri(url,
					Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}
		// sanitize the Intent, ensuring web pages can not bypass browser
		// security (only access to BROWSABLE activities).
		ResolveInfo resolve = activityProvider.getActivity()
				.getPackageManager()
				.resolveActivity(intent, 0);
		// With nothing to resolve it, an intent naming a package opens a market search for that
		// package; without one the WebView keeps the URL.
		if (resolve == null) { // 要去的地方没东西 into the Market
			String packageName = intent.getPackage();
			if (packageName != null) {
				intent = new Intent(
						Intent.ACTION_VIEW, Uri
								.parse("market://search?q=pname:"
										+ packageName));
				intent
						.addCategory(Intent.CATEGORY_BROWSABLE);
				activityProvider.getActivity().startActivity(intent);
				return true;
			}
			return false;
		}

		// Requiring BROWSABLE and clearing the component, here and on the selector, limits the
		// launch to activities that accept browsable links, whatever component the page named.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Intent selector = intent.getSelector();
			if (selector != null) {
				selector.addCategory(Intent.CATEGORY_BROWSABLE);
				selector.setComponent(null);
			}
		}
		// EXTRA_APPLICATION_ID carries this app's package name.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID,
				activityProvider.getActivity().getPackageName());
		try {
			intent.putExtra("disable_url_override", true);
			// startActivityIfNeeded returns false when this activity would be the handler, so the
			// WebView loads the URL itself.
			if (activityProvider.getActivity()
					.startActivityIfNeeded(intent, -1)) {
				return true;
			}
		} catch (ActivityNotFoundException ex) {
			// ignore the error. If no application can handle the URL,
			// eg about:blank, assume the browser can handle it.
		}

		return false;
	}

	/**
	 * Needs a WebView built on an Activity, since the download listener casts its context.
	 */
	public static void applySettings(BrowserWebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(false);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setNeedInitialFocus(false);
		ws.setBuiltInZoomControls(false);
		// Whatever getCacheMode reports after this, the check below leaves the mode at
		// LOAD_DEFAULT.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setDatabaseEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");
		// Web databases and geolocation data share the private "database" directory.
		ws.setDatabasePath(wv.getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath());
		ws.setAppCachePath(wv.getContext().getDir("cache", Context.MODE_PRIVATE).getAbsolutePath());
		ws.setGeolocationDatabasePath(wv.getContext().getDir("database", Context.MODE_PRIVATE)
				.getAbsolutePath());
		ws.setDomStorageEnabled(true);
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		ws.setSupportMultipleWindows(false);
		ws.setUserAgentString(UZUtility.getDefaultUseragent());
		if (WebSettings.LOAD_DEFAULT != ws.getCacheMode()) {
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			ws.setAllowContentAccess(true);
		}

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			ws.setAllowFileAccessFromFileURLs(false);
			ws.setAllowUniversalAccessFromFileURLs(false);
		}
		ws.setUseWideViewPort(true);
		wv.setDownloadListener(DownloadHelper.create((Activity) wv.getContext()));
	}

	/**
	 * Passing false returns without touching the settings, so zoom enabled earlier stays on.
	 */
	public static void setZoomSupport(WebView sw, boolean support) {
		if (!support) {
			return;
		}
		WebSettings ws = sw.getSettings();
		ws.setSupportZoom(true); // 触发WebView支持缩放的开关
		ws.setBuiltInZoomControls(true); // 触发WebView显示用户可见的缩放控制
	}
}
