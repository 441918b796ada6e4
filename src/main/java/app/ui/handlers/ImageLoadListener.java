package app.ui.handlers;

import android.widget.ImageView;

import app.web.request.WebsiteConnector;
import net.melronex.breakapp.ui.scenes.MainActivity;

public class ImageLoadListener implements WebsiteConnector.DownloadListener
{
    public final ImageView iconView;
    public final ImageView secondIconView;

    public final int iconIndex;
    public final MainActivity.MarkerIconHolder markerHost;


    public ImageLoadListener(final MainActivity.MarkerIconHolder h, final ImageView v1, final ImageView v2, final int i)
    {
        markerHost = h;

        iconView = v1;
        secondIconView = v2;
        iconIndex = i;
    }


    @Override
    public void onStart()
    {
    }

    /**
     * Download callbacks may come off the UI thread, so the image is applied through
     * runOnUiThread.
     */
    @Override
    public void onComplete(String name, final String path)
    {
        markerHost.activity.runOnUiThread(new ImageLoadRunnable2(this, iconView, path, secondIconView,
                iconIndex));
    }
}
