/*
 * Finishes an image load for a result item. It hides and stops the spinner, then decodes the file
 * at url, scaled to the measured width of the results list. It shows the bitmap center-cropped, or
 * the no_image drawable centered when decoding gives null. The image view is made visible either
 * way.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import app.image.BaseManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ImageLoadRunnable implements Runnable {
    public final MainActivity.ResultsAdapter.ImageLoadListener parent;
    public final ImageView spinner;
    public final String url;
    public final ImageView imageView;

    public ImageLoadRunnable(MainActivity.ResultsAdapter.ImageLoadListener parent, ImageView spinner, String url, ImageView imageView) {
        this.parent = parent;
        this.spinner = spinner;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        spinner.setVisibility(View.GONE);
        spinner.clearAnimation();
        BaseManager cm = ConsumerManager.getInstance();
        // The width is read when the runnable runs, so it follows the results list's current
        // measured size.
        Bitmap image = cm.decodeScaledFile(parent.outer.activity, url, parent.outer.activity.resultsView.getMeasuredWidth());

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
