/*
 * Checks in Robolectric that CenteredScrollView, given a child smaller than itself, sets that
 * child's layout gravity to Gravity.CENTER, and that its layout stops re-running once the view is
 * shown.
 */
package net.melronex.appcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import net.melronex.appcore.ui.view.CenteredScrollView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CenteredScrollViewTest {
    @Test
    public void centersAShortChildAndSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CenteredScrollView view = new CenteredScrollView(activity, null);
        View child = new View(activity);
        view.addView(child, new FrameLayout.LayoutParams(50, 50));
        // Counts global layout passes, and the listener fails the test on the twentieth pass. A
        // view that keeps asking for layout from inside its own layout callbacks therefore fails
        // here instead of hanging the looper.
        AtomicInteger passes = new AtomicInteger();
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> assertTrue("layout never settles", passes.incrementAndGet() < 20));

        activity.setContentView(view);
        // Idling the main looper runs the queued attach, measure and layout passes that the
        // gravity check depends on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity);
    }
}
