/*
 * Checks that a BlackoutView drawn over an all-white 100×100 bitmap changes a pixel outside the
 * rectangle in its holes list and leaves a pixel inside that rectangle white.
 */
package net.melronex.breakapp.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric draw Canvas calls into the bitmap's real pixels, so the
 * getPixel reads below see what draw produced.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackoutViewTest {
    @Test
    public void dimsAllButItsHoles() {
        BlackoutView blackout = new BlackoutView(RuntimeEnvironment.getApplication(), null);
        blackout.holes.add(new Rect(20, 20, 60, 60));
        // Measuring and laying out give the view the same 100×100 size as the bitmap it is drawn
        // onto.
        blackout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        blackout.layout(0, 0, 100, 100);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);

        blackout.draw(new Canvas(screen));

        // (5, 5) lies outside the hole, which spans 20 to 60 on both axes; (40, 40) lies inside
        // it.
        assertNotEquals(Color.WHITE, screen.getPixel(5, 5));
        assertEquals(Color.WHITE, screen.getPixel(40, 40));
    }
}
