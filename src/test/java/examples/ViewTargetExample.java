/*
 * Stands in for an image loader that starts two loads into the same ImageView, each through its
 * own ViewTarget tagged with a file name. The loop runs the first target's placeholder and failure
 * callbacks, then the second target's. Each target's overrides set the drawable on the view and
 * print the tag and colour. The output therefore shows which target's callbacks reached
 * onPrepareView and onLoadFailedView.
 */
package examples;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dorrobex.view.target.ViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an image loader that starts two loads into one view:
 * mvn test -Dtest=ViewTargetExample -Dfirst=a.png -Dsecond=b.png
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTargetExample {

    @Test
    public void run() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Both targets wrap the same view, and the second is built before either one gets a
        // callback.
        ViewTarget<ImageView> first = target(view, System.getProperty("first", "a.png"));
        ViewTarget<ImageView> second = target(view, System.getProperty("second", "b.png"));
        // First and second run in that order, each preparing and then failing.
        for (ViewTarget<ImageView> target : new ViewTarget[] {first, second}) {
            // Integer.toHexString prints 0xFFCCCCCC as "ffcccccc" and the red error colour as
            // "ffff0000".
            target.onPrepareLoad(new ColorDrawable(0xFFCCCCCC));
            target.onLoadFailed(new ColorDrawable(0xFFFF0000));
        }
    }

    private static ViewTarget<ImageView> target(ImageView view, final String tag) {
        System.out.println("load " + tag + " into the view");
        return new ViewTarget<ImageView>(view, tag) {
            @Override protected void onPrepareView(ImageView v, Drawable placeHolder) {
                v.setImageDrawable(placeHolder);
                // The cast holds only because run() passes ColorDrawables; any other drawable
                // would throw ClassCastException.
                System.out.println(tag + ": onPrepareView, placeholder "
                        + Integer.toHexString(((ColorDrawable) placeHolder).getColor()));
            }

            @Override protected void onLoadFailedView(ImageView v, Drawable errorDrawable) {
                v.setImageDrawable(errorDrawable);
                System.out.println(tag + ": onLoadFailedView, error drawable "
                        + Integer.toHexString(((ColorDrawable) errorDrawable).getColor()));
            }
        };
    }
}
