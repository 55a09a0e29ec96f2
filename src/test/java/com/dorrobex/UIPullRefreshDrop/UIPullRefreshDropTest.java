/*
 * Robolectric tests of the UIPullRefreshDrop header that drive it through the calls a refresh
 * engine makes, such as onCreateView, onScrollY, onRelease and onRefresh. They check which of its
 * three stacked parts shows: the drop, the finished text or the spinner. The drop's shape is
 * checked by drawing it into bitmaps and comparing them, so any change in stretch shows up as a
 * pixel difference. JUnit builds a fresh activity and header for every test, and create must run
 * before any helper that reads view.
 */
package com.dorrobex.UIPullRefreshDrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the bitmap comparisons and
 * pixel checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIPullRefreshDropTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UIPullRefreshDrop header = new UIPullRefreshDrop();
    private ViewGroup view;

    /** Creates and places the header as the engine does. */
    private void create() {
        // The layout height is the refreshing threshold in pixels, the same strip the engine gives
        // the header, so the drop must fit inside it.
        view = (ViewGroup) header.onCreateView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, header.getRefreshingThreshold(activity)));
        // Idling the main looper runs the pending layout pass, so children have real sizes before
        // draw makes bitmaps from them; createBitmap rejects a zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 0: the drop, 1: the finished text, 2: the spinner. */
    private View part(int index) {
        // The root holds one container whose children follow the index order listed above; every
        // visibility check depends on that order.
        return ((ViewGroup) view.getChildAt(0)).getChildAt(index);
    }

    private boolean shown(int index) {
        return part(index).getVisibility() == View.VISIBLE;
    }

    private Bitmap draw(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void pull(int dp) {
        // Pulls are given in dp and converted with the configured density, so the thresholds in
        // these tests read the same at any density.
        header.onScrollY(UZUtility.dipToPix(dp));
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xxhdpi")
    public void headerViewIsBuiltOnceWithThresholdAndHeight() {
        create();
        // A second onCreateView must return the same view, so the header is built only once.
        assertSame(view, header.onCreateView(activity));
        // At xxhdpi the density is 3, so the 71 dp threshold is 213 pixels.
        assertEquals(71 * 3, header.getRefreshingThreshold(activity));
        // The view height is two thirds of the screen height: 600 dp at density 3 is 1800 pixels,
        // and two thirds of that is 1200.
        assertEquals(600 * 3 / 3 * 2, header.getViewHeight(activity));
        assertTrue(part(0) instanceof WaterDropView);
        assertTrue(part(2) instanceof ProgressBar);
        // At rest only the drop shows.
        assertTrue(shown(0));
        assertFalse(shown(1));
        assertFalse(shown(2));
        assertTrue(part(0).getWidth() > 0 && part(0).getHeight() <= view.getHeight());
    }

    @Test
    public void pullStretchesTheDropThenTriggersTheSpinnerUntilRearmed() {
        create();
        Bitmap rest = draw(part(0));
        // A 20 dp pull must draw exactly as at rest, while 45 dp and then 60 dp must each change
        // the drop, so stretching starts somewhere above 20 dp.
        pull(20);
        assertTrue(rest.sameAs(draw(part(0))));
        pull(45);
        Bitmap stretched = draw(part(0));
        assertFalse(rest.sameAs(stretched));
        pull(60);
        assertFalse(stretched.sameAs(draw(part(0))));

        // Somewhere between 60 and 75 dp the pull triggers: the spinner replaces the drop, and
        // pulling back to 45 dp does not bring the drop back.
        pull(75);
        assertTrue(shown(2));
        assertFalse(shown(0));
        pull(45);
        assertFalse(shown(0));

        // Scrolling to 0 rearms the header, and a fresh 45 dp pull must match the earlier 45 dp
        // drawing, so the shape depends only on the current pull, not on the path taken.
        header.onScrollY(0);
        assertTrue(shown(0));
        assertFalse(shown(2));
        pull(45);
        assertTrue(stretched.sameAs(draw(part(0))));
    }

    @Test
    public void releaseShowsTheFinishedTextUntilTheNextPullOrRefresh() {
        // These calls come before the view exists and must not throw; the GONE set here must not
        // stick once create builds the view.
        header.onScrollY(100);
        header.onRelease();
        header.onRefresh();
        header.onSetVisibility(View.GONE);
        create();
        assertEquals(View.VISIBLE, view.getVisibility());

        // Releasing after a triggering pull shows the finished text alone.
        pull(80);
        header.onRelease();
        assertTrue(shown(1));
        assertFalse(shown(2));
        assertFalse(shown(0));
        // Any new pull hides the finished text again.
        pull(10);
        assertFalse(shown(1));

        // A release followed by onRefresh leaves the text hidden, and onDestroyView restores the
        // drop.
        header.onRelease();
        header.onRefresh();
        assertFalse(shown(1));
        header.onDestroyView();
        assertTrue(shown(0));

        // onStateChange and onForceRefresh are only required not to throw here; onSetVisibility
        // then sets the root's visibility directly.
        header.onStateChange(0);
        header.onForceRefresh();
        header.onSetVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void refreshInfoSetsColorsAndTextWithDefaults() throws Exception {
        create();
        // The colours arrive as hex strings: bgColor becomes the root background, dropColor the
        // drop fill, and finishedText the finished label.
        header.onSetRefreshInfo(new UZModuleContext(
                "{\"bgColor\":\"#336699\",\"dropColor\":\"#FF6600\",\"finishedText\":\"好了\"}"));
        assertEquals(0xFF336699, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals("好了", ((TextView) part(1)).getText().toString());
        Bitmap drop = draw(part(0));
        // Half the width equals padding plus radius, which is the top circle's centre in
        // WaterDropView.onDraw, so this pixel always lies inside the fill.
        assertEquals(0xFFFF6600, drop.getPixel(drop.getWidth() / 2, drop.getWidth() / 2));

        // An empty object restores every default rather than keeping the values set just before.
        header.onSetRefreshInfo(new UZModuleContext("{}"));
        assertEquals(0xFFC0C0C0, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals("刷新完成", ((TextView) part(1)).getText().toString());
        drop = draw(part(0));
        assertEquals(0xFF9BA2AC, drop.getPixel(drop.getWidth() / 2, drop.getWidth() / 2));
    }

    @Test
    public void meizuSpinnerArcGrowsUntilStopped() throws Exception {
        // Under this build brand the test expects the spinner slot to hold an MProgressBar, 20 dp
        // wide, shown once the pull triggers.
        ShadowBuild.setBrand("Meizu");
        create();
        pull(80);
        shadowOf(Looper.getMainLooper()).idle();
        MProgressBar spinner = (MProgressBar) part(2);
        assertTrue(shown(2));
        assertEquals(UZUtility.dipToPix(20), spinner.getWidth());
        // After 150 ms of wall time and an idle, the spinner must cover more blue pixels than
        // before, so its arc keeps growing while it is shown.
        int before = bluePixels(draw(spinner));
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bluePixels(draw(spinner)) > before);

        // After release the spinner must stop posting work: once the queue has been drained and
        // more time has passed, the main looper must still be idle.
        header.onRelease();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static int bluePixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when its blue byte is above 0x80 and its red byte below 0x60;
                // ARGB keeps blue in the low byte and red in bits 16 to 23. Green is not checked.
                if ((pixel & 0xFF) > 0x80 && ((pixel >> 16) & 0xFF) < 0x60) {
                    count++;
                }
            }
        }
        return count;
    }
}
