package app.ui.menu;

import android.graphics.Bitmap;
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
  public final ImageView item;
  public final Destination placeholder;
  public final String thumbnail;
  public final ImageView progressView;
  
  public ThumbnailLoader(DestinationImageCallback host, ImageView item, Destination placeholder, String thumbnail, ImageView progressView)
  {
    this.host = host;
    this.item = item;
    this.placeholder = placeholder;
    this.thumbnail = thumbnail;
    this.progressView = progressView;
  }
  
  @Override
  public final void run()
  {
    DestinationImageCallback callback = this.host;
    ImageView imageView = this.item;
    Destination destination = this.placeholder;
    String url = this.thumbnail;
    ImageView progress = this.progressView;
    // Only apply the bitmap if the view has not been recycled for another destination
    if (imageView.getTag() == destination.category.imageUrl)
    {
      BaseManager manager = ConsumerManager.getInstance();
      MenuDestinationsActivity.DestinationAdapter adapter = callback.adapter;
      // Requested size is 50 density-independent pixels; at density 2.0 that is 100 px. The view
      // tag is compared by reference with the category image URL.
      Bitmap bitmap = manager.decodeScaledFile(adapter.activity, url, (int)(adapter.density * 50.0F));
      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
      }
    }
    // Runs even when the view was recycled or no bitmap came back, so the spinner never stays
    // visible (8 is View.GONE).
    progress.setVisibility(8);
  }
}
