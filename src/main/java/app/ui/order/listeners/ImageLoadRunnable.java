package app.ui.order.listeners;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderQuantityActivity;

/**
 * Loads the item image at the view's measured width, then swaps the spinner for the image.
 */
public final class ImageLoadRunnable
  implements Runnable
{
  public final OrderQuantityActivity.ImageHolder holder;
  public final String thumbnail;
  public final ImageView image;
  public final ImageView item;
  
  public ImageLoadRunnable(OrderQuantityActivity.ImageHolder holder, String thumbnail, ImageView image, ImageView item)
  {
    this.holder = holder;
    this.thumbnail = thumbnail;
    this.image = image;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    OrderQuantityActivity.ImageHolder imageHolder = this.holder;
    String url = this.thumbnail;
    ImageView imageView = this.image;
    ImageView progressView = this.item;
    if ((url != null) && (!url.isEmpty()))
    {
      // The width is 0 if the view has not been measured yet.
      Bitmap bitmap = ConsumerManager.getInstance().decodeScaledFile(imageHolder.activity, url, imageView.getMeasuredWidth());
      if (bitmap != null)
      {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        // The overlay appears only over a real bitmap, not over the placeholder.
        imageHolder.activity.findViewById(R.id.order_quantity_image_overlay).setVisibility(0);
      }
    }
    // These steps run even with an empty URL or no bitmap, so the spinner always stops.
    imageView.setVisibility(0);
    progressView.clearAnimation();
    progressView.setVisibility(8);
  }
}
