package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Loads a destination image whose requested size scales with the screen density, then shows either the
 * bitmap or the no_image placeholder in the target view.
 */
public final class ScaledImageLoadRunnable implements Runnable {
    public final MainActivity.DestinationAdapter.ImageLoadListener parent;
    public final ImageView spinner;
    public final String url;
    public final float density;
    public final ImageView imageView;

    public ScaledImageLoadRunnable(MainActivity.DestinationAdapter.ImageLoadListener parent, ImageView spinner, String url, float density, ImageView imageView) {
        this.parent = parent;
        this.spinner = spinner;
        this.url = url;
        this.density = density;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        spinner.setVisibility(View.GONE);
        spinner.clearAnimation();
        // The requested size is the density times 30, truncated; for example, a density of 2.5 gives
        // 75.
        Bitmap image = ConsumerManager.getInstance().decodeScaledFile(parent.outer.activity, url, (int) (density * 30.0f));

        if (image != null) {
            imageView.setImageBitmap(image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setImageResource(R.drawable.no_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        imageView.setVisibility(View.VISIBLE);
    }
}
