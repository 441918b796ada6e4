/*
 * Checks that MaxWidthLinearLayout reads the framework maxWidth and maxHeight attributes and
 * clamps its measured size to them. The clamp must hold even when its child asks for more space
 * and its parent offers more.
 */
package net.melronex.appcore.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.melronex.appcore.ui.view.MaxWidthLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxWidthLinearLayoutTest {
    @Test
    public void capsItsMeasuredSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The values are in px, so the expected 120 and 80 need no density conversion.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxWidth, "120px")
                .addAttribute(android.R.attr.maxHeight, "80px")
                .build();
        MaxWidthLinearLayout layout = new MaxWidthLinearLayout(activity, attrs);
        layout.addView(new View(activity), new LinearLayout.LayoutParams(500, 300));
        FrameLayout parent = new FrameLayout(activity);
        // MATCH_PARENT under a parent measured at exactly 400×400 means the layout is offered
        // exactly 400 in both directions.
        parent.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));

        // The child's 500×300 and the parent's 400 both exceed the limits, so 120 and 80 can only
        // come from the caps.
        assertEquals(120, layout.getMeasuredWidth());
        assertEquals(80, layout.getMeasuredHeight());
    }
}
