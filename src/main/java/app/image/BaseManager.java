package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

import net.melronex.breakapp.R;

/**
 * Provides a base image manager.
 */
public class BaseManager {
    public static BaseManager instance;

    public ImageView imageView;
    public Bitmap primaryBitmap;
    public Bitmap secondaryBitmap;
    public Bitmap previousBitmap;

    /**
     * Gets the singleton instance of the image manager.
     *
     * @return singleton instance of the image manager.
     */
    public static BaseManager getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new BaseManager();
        }

        return instance;
    }

    /**
     * Decodes the provided file and returns a subsampled {@link Bitmap} of it.
     *
     * @param context {@link Context} object
     * @param file    file name
     * @param width   width to scale the bitmap to, or 0 for the screen width
     * @return {@link Bitmap} of the file, scaled to the provided width, or <code>null</code> if
     * it could not be loaded
     */
    public Bitmap decodeScaledFile(Context context, String file, int width) {
        Bitmap bitmap = null;

        if (file != null) {
            try (FileInputStream fis = context.openFileInput(file)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so no pixel memory is allocated yet.
                options.inJustDecodeBounds = true;

                if (fis != null) {
                    BitmapFactory.decodeStream(fis, null, options);

                    int destWidth = width;
                    int height = options.outHeight;
                    // destWidth keeps the requested width; width now holds the source width.
                    width = options.outWidth;

                    if (height > 0 && width > 0) {
                        if (destWidth == 0) {
                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            Point size = new Point();
                            windowManager.getDefaultDisplay();
                            windowManager.getDefaultDisplay().getSize(size);

                            destWidth = size.x;
                        }

                        int divisor = 1;

                        // For portrait or square sources the target shrinks by the aspect ratio: a
                        // 1000x2000 source with target 1080 gives 540.
                        if (width <= height) {
                            destWidth = (int) ((float) width / height * destWidth);
                        }

                        // Halve until another halving would drop below the target. Source 4000 and
                        // target 1080 stop at 2000, so inSampleSize is 2.
                        while (width / 2 > destWidth) {
                            width /= 2;
                            height /= 2;
                            divisor *= 2;
                        }

                        options.inDither = false;
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = divisor;
                        options.inScaled = false;

                        // A new stream is opened because the bounds pass has already read the
                        // first one.
                        try (FileInputStream second = context.openFileInput(file)) {
                            bitmap = BitmapFactory.decodeStream(second, null, options);
                        }
                    } else {
                        Log.w(BaseManager.class.getName(),
                                context.getString(R.string.connector_fileDownloadError, "No bitmap dimensions"));
                    }
                } else {
                    Log.w(BaseManager.class.getName(),
                            context.getString(R.string.connector_fileDownloadError, "No input stream"));
                }
            } catch (IOException e) {
                Log.w(BaseManager.class.getName(), "Unable to load icon: " + e);
            }
        }

        return bitmap;
    }

    /**
     * Shows primaryId on the given view and leaves the old view on the previous secondary. Each
     * secondary survives one more call as previousBitmap before being recycled.
     */
    public void showResources(Context context, int primaryId, int secondaryId,
                              final ImageView imageView) {
        // Show secondary on the old view, then recycle primary and previous bitmaps
        if (this.imageView != null) {
            // This runs before recycling, so the old view never draws a recycled bitmap.
            this.imageView.setImageBitmap(secondaryBitmap);
        }

        if (primaryBitmap != null) {
            primaryBitmap.recycle();
        }

        if (previousBitmap != null) {
            previousBitmap.recycle();
        }

        // Put secondary in as previous and get new primary
        primaryBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(primaryId));
        // Keeps the secondary now on the old view alive until the next call recycles it.
        previousBitmap = secondaryBitmap;
        secondaryBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(secondaryId));

        this.imageView = imageView;
        this.imageView.setImageBitmap(primaryBitmap);
    }

    /**
     * Callback receiving a string and a result.
     *
     * @param <T> result type
     */
    public interface ResultCallback<T> {
        void onResult(String error, T result);
    }
}
