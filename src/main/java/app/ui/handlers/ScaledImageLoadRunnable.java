package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import java.util.Objects;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Loads a destination image whose requested size scales with distance, then shows either the
 * bitmap or the no_image placeholder in the target view.
 */
public final class ScaledImageLoadRunnable implements Runnable {
    public final MainActivity.DestinationAdapter.ImageLoadListener parent;
    public final ImageView imageView;
    public final String url;
    public final float distance;
    public final ImageView targetView;

    public ScaledImageLoadRunnable(MainActivity.DestinationAdapter.ImageLoadListener parent, ImageView imageView, String url, float distance, ImageView targetView) {
        this.parent = parent;
        this.imageView = imageView;
        this.url = url;
        this.distance = distance;
        this.targetView = targetView;
    }

    @Override
    public final void run() {
        MainActivity.DestinationAdapter.ImageLoadListener parent = this.parent;
        ImageView imageView = this.imageView;
        String url = this.url;
        float distance = this.distance;
        ImageView targetView = this.targetView;
        Objects.requireNonNull(parent);
        imageView.setVisibility(View.GONE);
        imageView.clearAnimation();
        // The requested size is distance times 30, truncated; for example, a distance of 2.5 gives
        // 75.
        Bitmap image = ConsumerManager.getInstance().decodeScaledFile(parent.outer.activity, url, (int) (distance * 30.0f));

        if (image != null) {
            targetView.setImageBitmap(image);
            targetView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            targetView.setImageResource(R.drawable.no_image);
            targetView.setScaleType(ImageView.ScaleType.CENTER);
        }

        targetView.setVisibility(View.VISIBLE);
    }
}
