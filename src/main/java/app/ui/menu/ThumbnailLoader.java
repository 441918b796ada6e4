package app.ui.menu;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.image.BaseManager;
import app.consumer.ConsumerManager;
import app.delivery.model.Destination;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;

/**
 * Runnable that puts a destination's thumbnail into a row image and then hides that row's progress
 * indicator.
 */
public final class ThumbnailLoader
  implements Runnable
{
  public final DestinationImageCallback host;
  public final ImageView imageView;
  public final Destination destination;
  public final String path;
  public final ImageView progressView;
  
  public ThumbnailLoader(DestinationImageCallback host, ImageView imageView, Destination destination, String path, ImageView progressView)
  {
    this.host = host;
    this.imageView = imageView;
    this.destination = destination;
    this.path = path;
    this.progressView = progressView;
  }
  
  @Override
  public final void run()
  {
    // Only apply the bitmap if the view has not been recycled for another destination
    if (imageView.getTag() == destination.category.imageUrl)
    {
      BaseManager manager = ConsumerManager.getInstance();
      MenuDestinationsActivity.DestinationAdapter adapter = host.adapter;
      // Requested size is 50 density-independent pixels; at density 2.0 that is 100 px. The view
      // tag is compared by reference with the category image URL.
      Bitmap bitmap = manager.decodeScaledFile(adapter.activity, path, (int)(adapter.density * 50.0F));
      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
      }
    }
    // Runs even when the view was recycled or no bitmap came back, so the spinner never stays
    // visible.
    progressView.setVisibility(View.GONE);
  }
}
