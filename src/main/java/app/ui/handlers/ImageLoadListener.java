/*
 * Download callback for one image in the nearby list. onStart does nothing; onComplete sends the
 * result to the UI thread as a NearbyImageLoadRunnable, together with the spinner, the image view
 * and the row position.
 */
package app.ui.handlers;

import android.widget.ImageView;

import app.web.request.WebsiteConnector;
import net.melronex.breakapp.ui.scenes.MainActivity;

public class ImageLoadListener implements WebsiteConnector.DownloadListener
{
    public final ImageView spinner;
    public final ImageView imageView;

    public final int position;
    public final MainActivity.NearbyAdapter adapter;


    public ImageLoadListener(final MainActivity.NearbyAdapter adapter, final ImageView spinner, final ImageView imageView, final int position)
    {
        this.adapter = adapter;

        this.spinner = spinner;
        this.imageView = imageView;
        this.position = position;
    }


    @Override
    public void onStart()
    {
    }

    @Override
    public void onComplete(String errorMessage, final String path)
    {
        adapter.activity.runOnUiThread(new NearbyImageLoadRunnable(this, spinner, path, imageView,
                position));
    }
}
