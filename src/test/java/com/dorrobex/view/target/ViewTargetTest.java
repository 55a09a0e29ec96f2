/*
 * Checks how ViewTarget decides which of several loads may reach one ImageView. Each target is
 * created for the same view with an image tag, and the subclass built by target records in reached
 * which tag's hooks ran. Only the newest tagged target's onPrepareLoad and onLoadFailed get
 * through to onPrepareView and onLoadFailedView.
 */
package com.dorrobex.view.target;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTargetTest {
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private final List<String> reached = new ArrayList<>();

    private ViewTarget<ImageView> target(final String tag) {
        return new ViewTarget<ImageView>(view, tag) {
            @Override protected void onPrepareView(ImageView v, Drawable placeHolder) {
                reached.add(tag + " prepare");
            }

            @Override protected void onLoadFailedView(ImageView v, Drawable errorDrawable) {
                reached.add(tag + " failed");
            }
        };
    }

    @Test
    public void retaggedViewTakesOnlyTheNewestTargetsCalls() {
        ViewTarget<ImageView> older = target("a.png");
        ViewTarget<ImageView> newer = target("b.png");
        Drawable drawable = new ColorDrawable(0xFF888888);
        // a.png was overtaken by b.png before it reported anything, so both of its calls record
        // nothing.
        older.onPrepareLoad(drawable);
        older.onLoadFailed(drawable);
        newer.onPrepareLoad(drawable);
        newer.onLoadFailed(drawable);
        assertEquals("[b.png prepare, b.png failed]", reached.toString());

        // A null-tagged target keeps its calls even though a c.png target is created for the view
        // after it; the c.png target itself is never called.
        ViewTarget<ImageView> untagged = target(null);
        target("c.png");
        untagged.onPrepareLoad(drawable);
        untagged.onLoadFailed(drawable);
        assertEquals("[b.png prepare, b.png failed, null prepare, null failed]", reached.toString());
    }
}
