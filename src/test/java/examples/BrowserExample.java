/*
 * A runnable example of embedding BrowserView. Caller parses a module-call JSON, taken from the
 * args system property or a built-in default, and turns it into title-bar extras and layout params
 * with BrowserUtils. It then adds the view to a RelativeLayout and hands the extras to setOptions.
 * Its BrowserHost prints every page event, starts activities on itself and finishes on back. run
 * builds the activity, plays the engine's start, progress and title callbacks, renders the window
 * to target/browser.png and presses back.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.browser.webview.ActivityResultCallback;
import com.uzmap.pkg.uzmodules.browser.webview.BrowserHost;
import com.uzmap.pkg.uzmodules.browser.webview.BrowserUtils;
import com.uzmap.pkg.uzmodules.browser.webview.BrowserView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A caller of the browser view: an activity that opens a page from a module call's arguments.
 * mvn test -Dtest=BrowserExample [-Dargs='{"url":"http://example.com/","titleBar":{"visible":false}}']
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserExample {

    /**
     * View and host point at each other: the view receives host, and host.getView returns the
     * browser field, which stays null until onCreate assigns it.
     */
    public static class Caller extends Activity {
        BrowserView browser;

        final BrowserHost host = new BrowserHost() {
            // The callback argument is not kept; results come back through onActivityResult below,
            // which forwards them to browser.
            public void startActivityForResult(ActivityResultCallback callback, Intent intent, int code) {
                Caller.this.startActivityForResult(intent, code);
            }

            // Reached when the page has no history left to go back through, so finishing the
            // activity closes the browser.
            public boolean onBackPressed() {
                System.out.println("host: back with no page history, closing");
                finish();
                return true;
            }

            public void onPageStarted(String url) {
                System.out.println("host: page started " + url);
            }

            public void onPageFailed(String url) {
                System.out.println("host: page failed " + url);
            }

            public void onPageFinished(String url) {
                System.out.println("host: page finished " + url);
            }

            public void onProgressChanged(int progress) {
                System.out.println("host: progress " + progress);
            }

            public void onTitleChanged(String title) {
                System.out.println("host: title " + title);
            }

            public Activity getActivity() {
                return Caller.this;
            }

            public View getView() {
                return browser;
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // A set args property replaces the whole default JSON; nothing is merged.
                UZModuleContext moduleContext = new UZModuleContext(System.getProperty("args",
                        "{\"url\":\"http://example.com/\",\"rect\":{\"y\":20,\"h\":400},"
                        + "\"titleBar\":{\"bg\":\"#2B5797\",\"textColor\":\"#FFD700\"},"
                        + "\"progress\":{\"color\":\"#FF4500\"},\"headers\":{\"X-From\":\"example\"}}"));
                Intent intent = new Intent();
                // Title-bar extras first, then the url as its own extra, so setOptions finds both
                // in one bundle, the same way the tests build it.
                BrowserUtils.applyTitleBarExtras(intent, moduleContext);
                intent.putExtra("url", moduleContext.optString("url"));
                RelativeLayout root = new RelativeLayout(this);
                browser = new BrowserView(this, host);
                // The rect in the arguments places and sizes the view inside root.
                root.addView(browser, BrowserUtils.buildLayoutParams(moduleContext));
                // setOptions comes last, once the view has its parent, its layout params and a
                // window.
                setContentView(root);
                browser.setOptions(intent.getExtras());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onBackPressed() {
            // Back goes to the browser first; it reaches host.onBackPressed, and so finish, only
            // when the page has no history.
            browser.onBackPressed();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result is forwarded, so a pending file chooser request from the page gets
            // completed.
            browser.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        // setup runs create, start and resume, so by the time get returns, onCreate has built the
        // view and asked the web view to load.
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        WebView web = (WebView) ((ViewGroup) caller.browser.getView()).getChildAt(0);
        ShadowWebView engine = shadowOf(web);
        System.out.println("web view asked to load " + engine.getLastLoadedUrl()
                + " with headers " + engine.getLastAdditionalHttpHeaders());
        // With an empty url nothing is loaded, and this toast text is the only output.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The rest runs only when a url was actually loaded.
        if (engine.getLastLoadedUrl() != null) {
            // The engine's part, which Robolectric's web view does not play.
            engine.getWebViewClient().onPageStarted(web, engine.getLastLoadedUrl(), null);
            engine.getWebChromeClient().onProgressChanged(web, 40);
            engine.getWebChromeClient().onReceivedTitle(web, "Example Domain");
            // Advancing the looper 600 ms of simulated time runs posted UI work that falls due in
            // that span before the screenshot is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Drawing the decor view captures the title bar, the progress strip and the page area,
            // all laid out during setup.
            View content = caller.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(),
                    Bitmap.Config.ARGB_8888);
            content.draw(new Canvas(bitmap));
            // FileOutputStream fails if the target directory is missing; a Maven test run has
            // already created it.
            try (FileOutputStream out = new FileOutputStream("target/browser.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/browser.png");
            // Finishing the page prints the finished event and a final progress.
            engine.getWebViewClient().onPageFinished(web, engine.getLastLoadedUrl());
        }
        // With no page history, back reaches the host, which finishes the activity, so isFinishing
        // prints true.
        caller.onBackPressed();
        System.out.println("caller finishing: " + caller.isFinishing());
    }
}
