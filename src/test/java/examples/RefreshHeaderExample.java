/*
 * Drives a pull-to-refresh header through the calls a host engine would make, inside a Robolectric
 * activity that uses native graphics so drawing yields real pixels. The header's view sits in a
 * full-width FrameLayout whose height comes from getViewHeight. The test then calls
 * onSetRefreshInfo, state 0, one onScrollY per pull distance, onRelease, onRefresh, a scroll back
 * to 0, and state 1. After most steps, show() drains the main looper, prints which of three child
 * parts are visible, and saves the header as the next numbered PNG. The brand, info and pull
 * system properties change the run.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrobex.UIPullRefreshDrop.UIPullRefreshDrop;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * Plays the host engine's part for the refresh header:
 * mvn test -Dtest=RefreshHeaderExample [-Dinfo='{"bgColor":"#336699"}'] [-Dpull=0,45,90] [-Dbrand=meizu]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshHeaderExample {
    /**
     * The header's root view, cast to ViewGroup; run() must set it before the first show(), which
     * reads it.
     */
    private ViewGroup view;
    /**
     * Counts show() calls; the pre-increment makes the first file header-1.png, so file numbers
     * follow call order.
     */
    private int step;

    @Test
    public void run() throws Exception {
        // The brand is set before the header is built, so anything that reads the brand from then
        // on sees it; the default is "generic".
        ShadowBuild.setBrand(System.getProperty("brand", "generic"));
        // setup() takes the activity through create, start and resume, so it can host the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIPullRefreshDrop header = new UIPullRefreshDrop();
        // This assumes the root is a ViewGroup, and show() assumes its first child is also a
        // ViewGroup with at least three children.
        view = (ViewGroup) header.onCreateView(activity);
        FrameLayout page = new FrameLayout(activity);
        page.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, header.getViewHeight(activity)));
        // Attaching the page lets the header be measured and laid out, and show() takes the bitmap
        // size from that layout. Bitmap.createBitmap rejects a zero width or height.
        activity.setContentView(page);
        System.out.println("threshold " + header.getRefreshingThreshold(activity)
                + " px, view height " + header.getViewHeight(activity) + " px");
        // The info property must be JSON object text; the default "{}" gives an empty object, and
        // text that is not valid JSON throws JSONException, which fails the test.
        header.onSetRefreshInfo(new UZModuleContext(System.getProperty("info", "{}")));
        show("onSetRefreshInfo");
        header.onStateChange(0);
        // Each comma-separated value is trimmed, parsed as a whole dp count and turned into px; at
        // density 2, "45" gives (int)(90 + 0.5) = 90 px. A non-integer such as "4.5" throws
        // NumberFormatException.
        for (String dp : System.getProperty("pull", "0,20,45,60,75,90").split(",")) {
            header.onScrollY(UZUtility.dipToPix(Integer.parseInt(dp.trim())));
            show("onScrollY " + dp.trim() + " dp");
        }
        header.onRelease();
        show("onRelease");
        header.onRefresh();
        show("onRefresh");
        // Scrolling back to 0 after onRefresh stands for the header closing before the final state
        // change.
        header.onScrollY(0);
        show("onScrollY 0");
        header.onStateChange(1);
    }

    /** Prints which parts show and writes the header as target/header-N.png. */
    private void show(String what) throws Exception {
        Thread.sleep(100);
        // Running the main looper's pending tasks lets posted view changes take effect before
        // visibility is read and the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // The parts are labelled by position: index 0 is printed as the drop, 1 as the text and 2
        // as the spinner.
        ViewGroup parts = (ViewGroup) view.getChildAt(0);
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws FileNotFoundException.
        String file = "target/header-" + (++step) + ".png";
        System.out.println(what + ": drop " + shown(parts.getChildAt(0)) + ", text "
                + shown(parts.getChildAt(1)) + ", spinner " + shown(parts.getChildAt(2))
                + " (" + parts.getChildAt(2).getClass().getSimpleName() + ") -> " + file);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String shown(View part) {
        // Both INVISIBLE and GONE count as hidden.
        return part.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
