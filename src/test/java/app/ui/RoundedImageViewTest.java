/*
 * Draws RoundedImageView into a real 40 x 40 bitmap and reads pixels to check the rounding. The
 * native graphics mode is needed so pixels are actually rasterised. Each test lays the view out at
 * an exact size first, and red() fills the view with a solid red image so rounding shows as
 * transparent corners.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import net.melronex.breakapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private RoundedImageView red(RoundedImageView view) {
        // A solid red 40 x 40 image, so any pixel that is not red was cut away by the rounding.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        return view;
    }

    private static Bitmap layOutAndDraw(View view) {
        // Exact specs and layout give the view its size without a window; draw would use a zero
        // size otherwise.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void sharedRadiusRoundsEveryCorner() {
        RoundedImageView view = red(new RoundedImageView(context, null));
        view.setCornerRadius(10);

        Bitmap drawn = layOutAndDraw(view);

        // The corner pixels lie outside a 10 px arc and stay transparent, while the centre stays
        // red.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(39, 39));
        assertEquals(Color.RED, drawn.getPixel(20, 20));
    }

    @Test
    public void radiusSetAfterLayoutKeepsTheImage() {
        RoundedImageView view = red(new RoundedImageView(context, null));
        // Drawing once before setting the radius checks that a radius changed after layout still
        // draws the image.
        layOutAndDraw(view);
        view.setCornerRadius(10);

        Bitmap drawn = layOutAndDraw(view);

        // The centre must still be red, so the image is not lost when the radius changes late.
        assertEquals(Color.RED, drawn.getPixel(20, 20));
    }

    @Test
    public void layoutAttributesApply() {
        // The src, scaleType and cornerRadius attributes come from an XML-style attribute set, as
        // a layout would supply them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/no_image")
                .addAttribute(android.R.attr.scaleType, "center")
                .addAttribute(R.attr.cornerRadius, "10px")
                .build();

        RoundedImageView view = new RoundedImageView(context, attrs);

        assertNotNull(view.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER, view.getScaleType());
        // red() swaps the image, and the corner still turns transparent from the radius read out
        // of the attributes.
        assertEquals(Color.TRANSPARENT, layOutAndDraw(red(view)).getPixel(0, 0));
    }
}
