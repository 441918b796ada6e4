package app.ui.menu;

import android.view.View;
import android.widget.ImageView;

import app.delivery.model.Destination;
import app.web.request.WebsiteConnector;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;

/**
 * Download listener for a destination row's category image: puts the file into the row through
 * ThumbnailLoader, or hides the row's spinner when there is no file.
 */
public final class DestinationImageCallback implements WebsiteConnector.DownloadListener {
    public final MenuDestinationsActivity.DestinationAdapter adapter;
    public final ImageView imageView;
    public final Destination destination;
    public final ImageView loadingImage;

    public DestinationImageCallback(MenuDestinationsActivity.DestinationAdapter adapter, ImageView imageView, Destination destination, ImageView loadingImage) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.destination = destination;
        this.loadingImage = loadingImage;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(String errorMessage, String path) {
        // Only the path decides: a path that arrives with an error message is still loaded, and
        // the message is otherwise ignored.
        if (path != null) {
            // run() is called directly, so ThumbnailLoader works on the thread that delivered the
            // download callback.
            new ThumbnailLoader(this, imageView, destination, path, loadingImage).run();
        } else {
            // Without a file only the spinner is hidden; the image view is left as it was.
            loadingImage.setVisibility(View.GONE);
        }
    }
}
