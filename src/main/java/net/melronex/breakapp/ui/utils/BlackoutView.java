/*
 * Draws a translucent black layer over the whole view with an oval gap over each rect in holes.
 * onDraw rebuilds one reused path from the current list on every draw, so changes to holes show on
 * the next redraw.
 */
package net.melronex.breakapp.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Dims the screen except for a round hole inside each of its {@link #holes}.
 */
public class BlackoutView extends View {
    /** Cut-outs, in this view's coordinates. */
    public ArrayList<Rect> holes = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BlackoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is ARGB: an alpha of 0xB0 over black dims what is underneath without hiding
        // it.
        paint.setColor(0xB0000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is cleared on each draw so ovals from earlier frames do not pile up.
        path.rewind();
        // Even-odd filling leaves each oval unpainted because its points lie inside two shapes.
        // Where two ovals overlap, points lie inside three shapes and are painted again.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (Rect hole : holes) {
            // The oval is inscribed in the rect, so a square rect gives a circle.
            path.addOval(new RectF(hole), Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
