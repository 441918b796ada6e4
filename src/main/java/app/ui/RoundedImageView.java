/*
 * ImageView that draws its bitmap clipped to a rounded rectangle, with a shared corner radius and
 * optional per-corner overrides read from XML. The bitmap is scaled and cropped to the measured
 * size and installed as a shader on paint; onDraw then fills cornerShape with that paint instead
 * of the usual image drawing. updateCornerShape must have built cornerShape before
 * updateBitmapShader or onDraw use it, and a layout size change or a new drawable rebuilds the
 * shader.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.json.ImageViewAttrs;

public class RoundedImageView
        extends ImageView
{
    /**
     * Shared radius in pixels; each corner field uses -1 to mean it falls back to this value.
     */
    public float cornerRadius = 0;
    public float cornerRadiusBottomLeft = -1;
    public float cornerRadiusBottomRight = -1;
    public float cornerRadiusTopLeft = -1;
    public float cornerRadiusTopRight = -1;
    public RoundRectShape cornerShape;
    public Bitmap bitmap;
    public Paint paint;
    public BitmapShader shader;
    public float lastWidth;
    public float lastHeight;

    public RoundedImageView(final Context context, final AttributeSet attrs) {
        // The XML attrs give the image view's own values (source, scale type) and the radii below.
        super(context, attrs);
        // setAdjustViewBounds(true) also sets FIT_CENTER, so the scale type from the attrs is kept.
        final ScaleType scaleType = getScaleType();
        setAdjustViewBounds(true);
        setScaleType(scaleType);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return;
        }
        // Indices 0 to 4 below are read as the shared radius, then bottom-left, bottom-right,
        // top-left and top-right.
        final TypedArray attributes = theme.obtainStyledAttributes(attrs, ImageViewAttrs.roundedImageView, 0, 0);
        if (attributes == null) {
            return;
        }
        try {
            // The radii are truncated to whole pixels. A corner left unset stays -1 and so follows
            // the shared radius, e.g. 12.7 gives 12.
            cornerRadius = (int) attributes.getDimension(0, 0.0f);
            cornerRadiusBottomLeft = (int) attributes.getDimension(1, -1);
            cornerRadiusBottomRight = (int) attributes.getDimension(2, -1);
            cornerRadiusTopLeft = (int) attributes.getDimension(3, -1);
            cornerRadiusTopRight = (int) attributes.getDimension(4, -1);
            updateCornerShape();
        }
        finally {
            attributes.recycle();
        }
    }

    /**
     * Must run before the first updateBitmapShader. A new shape takes the last laid-out size.
     */
    public final void updateCornerShape() {
        float bottomLeft = cornerRadiusBottomLeft == -1 ? cornerRadius : cornerRadiusBottomLeft;
        float bottomRight = cornerRadiusBottomRight == -1 ? cornerRadius : cornerRadiusBottomRight;
        float topLeft = cornerRadiusTopLeft == -1 ? cornerRadius : cornerRadiusTopLeft;
        float topRight = cornerRadiusTopRight == -1 ? cornerRadius : cornerRadiusTopRight;
        // RoundRectShape takes x and y radius pairs clockwise from the top-left, so each corner's
        // value appears twice; for example, cornerRadius 8 with top-left 0 gives
        // {0,0,8,8,8,8,8,8}.
        float[] radii = { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft };
        cornerShape = new RoundRectShape(radii, null, null);
        cornerShape.resize(lastWidth, lastHeight);
    }

    public void updateBitmapShader() {
        final float width = getMeasuredWidth();
        final float height = getMeasuredHeight();
        // Nothing happens before the view is measured or when the drawable is not a
        // BitmapDrawable; any earlier shader stays in place.
        if (width <= 0 || height <= 0 || getDrawable() == null || (!(getDrawable() instanceof BitmapDrawable))) {
            return;
        }
        // Recorded before the bitmap checks, so onLayout treats this size as handled even if no
        // bitmap follows.
        lastWidth = width;
        lastHeight = height;

        // The previous bitmap is recycled only when the drawable now holds a different one.
        if (bitmap != null && bitmap != ((BitmapDrawable) getDrawable()).getBitmap()) {
            bitmap.recycle();
        }

        bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
        if (bitmap == null) {
            return;
        }

        // extractThumbnail scales and center-crops to exactly the view size, so the shader lines
        // up with the shape. For example, a 400 by 300 source in a 200 by 200 view is scaled to
        // about 267 by 200 and cropped to 200 by 200.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) width, (int) height);
        if (bitmap == null) {
            return;
        }

        // CLAMP extends the edge pixels if the shape ever reaches past the bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // The shape is resized to the same width and height as the bitmap so its outline matches
        // the shader.
        cornerShape.resize(width, height);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Without a prepared bitmap, as with non-bitmap drawables, the ordinary ImageView drawing
        // is used.
        if (bitmap == null) {
            super.onDraw(canvas);
        }
        else {
            cornerShape.draw(canvas, paint);
        }
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shader is rebuilt when none exists yet or when the measured size differs from the
        // one last recorded; an unchanged size reuses it.
        if (bitmap == null || getMeasuredWidth() != lastWidth || getMeasuredHeight() != lastHeight) {
            updateBitmapShader();
        }
    }

    /**
     * Changing the shared radius also changes every corner still at -1.
     */
    public void setCornerRadius(final float cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateCornerShape();
    }

    /**
     * Each corner setter rebuilds the shape at the last recorded size; passing -1 returns that
     * corner to the shared radius.
     */
    public void setCornerRadiusBottomLeft(final float cornerRadiusBottomLeft) {
        this.cornerRadiusBottomLeft = cornerRadiusBottomLeft;
        updateCornerShape();
    }

    public void setCornerRadiusBottomRight(final float cornerRadiusBottomRight) {
        this.cornerRadiusBottomRight = cornerRadiusBottomRight;
        updateCornerShape();
    }

    public void setCornerRadiusTopLeft(final float cornerRadiusTopLeft) {
        this.cornerRadiusTopLeft = cornerRadiusTopLeft;
        updateCornerShape();
    }

    public void setCornerRadiusTopRight(final float cornerRadiusTopRight) {
        this.cornerRadiusTopRight = cornerRadiusTopRight;
        updateCornerShape();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // A bitmap drawable gets a fresh shader at once if the view is already measured; any other
        // drawable clears bitmap, so onDraw falls back to ImageView drawing.
        if (getDrawable() instanceof BitmapDrawable) {
            updateBitmapShader();
        }
        else {
            bitmap = null;
        }
    }
}
