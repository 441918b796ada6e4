/*
 * Decodes a local image file scaled to the image view's measured width and shows it cropped to
 * fill, with the overlay view made visible. Whatever the outcome, the image view is then shown and
 * the progress spinner stopped and hidden.
 */
package app.ui.order.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderQuantityActivity;

public final class ImageLoadRunnable
  implements Runnable
{
  public final OrderQuantityActivity.ImageHolder holder;
  public final String path;
  public final ImageView imageView;
  public final ImageView progressView;
  
  public ImageLoadRunnable(OrderQuantityActivity.ImageHolder holder, String path, ImageView imageView, ImageView progressView)
  {
    this.holder = holder;
    this.path = path;
    this.imageView = imageView;
    this.progressView = progressView;
  }
  
  @Override
  public final void run()
  {
    // A null or empty path skips decoding, leaving the view's current drawable in place.
    if ((path != null) && (!path.isEmpty()))
    {
      // The target width comes from getMeasuredWidth, which is 0 until the view has been measured.
      Bitmap bitmap = ConsumerManager.getInstance().decodeScaledFile(holder.activity, path, imageView.getMeasuredWidth());
      if (bitmap != null)
      {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        // The overlay is shown only when a bitmap was actually set.
        holder.activity.findViewById(R.id.order_quantity_image_overlay).setVisibility(View.VISIBLE);
      }
    }
    imageView.setVisibility(View.VISIBLE);
    // clearAnimation stops the spinner's animation before it is hidden.
    progressView.clearAnimation();
    progressView.setVisibility(View.GONE);
  }
}
