/*
 * Takes a finished download's error message and file path, looks up R.id.image in the destination
 * activity, and either sets the decoded bitmap or hides the view.
 */
package app.ui.menu;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

/**
 * Shows the downloaded category image of the destination, or hides the image view when the
 * download failed.
 */
public final class DestinationImageLoadRunnable implements Runnable {
    public final MenuDestinationActivity activity;
    public final String errorMessage;
    public final String path;
    public final float density;

    public DestinationImageLoadRunnable(MenuDestinationActivity activity, String errorMessage, String path, float density) {
        this.activity = activity;
        this.errorMessage = errorMessage;
        this.path = path;
        this.density = density;
    }

    @Override
    public void run() {
        ImageView imageView = activity.findViewById(R.id.image);
        // Decodes only with no error and a non-null path; the target width is 50 dp in pixels,
        // e.g. density 2.0 gives 100.
        Bitmap bitmap = errorMessage == null && path != null
                ? ConsumerManager.getInstance().decodeScaledFile(activity, path, (int) (density * 50.0F))
                : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A null bitmap, from a failed download or decode, hides the image instead of leaving
            // an empty slot.
            imageView.setVisibility(View.GONE);
        }
    }
}
