/*
 * Decodes a menu item's image scaled to the image view's measured width and swaps it in for the
 * animated placeholder, revealing the overlay only when decoding gives a bitmap.
 */
package app.ui.order.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity.MenuItemViewHolder;

/**
 * Loads the menu item image in the background.
 */
public final class MenuImageLoadTask implements java.lang.Runnable {

    public final MenuItemViewHolder holder;
    public final String imageUrl;
    public final ImageView imageView;
    public final ImageView placeholderView;

    public MenuImageLoadTask(MenuItemViewHolder holder, String imageUrl, ImageView imageView,
                             ImageView placeholderView) {
        this.holder = holder;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.placeholderView = placeholderView;
    }

    @Override
    public void run() {
        // The target width is read when this runs, so the view should have been laid out by then.
        Bitmap bmp = ConsumerManager.getInstance().decodeScaledFile(holder.menuActivity,
                imageUrl, imageView.getMeasuredWidth());
        if (bmp != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bmp);
            View overlay = holder.menuActivity.findViewById(R.id.order_menu_image_overlay);
            overlay.setVisibility(View.VISIBLE);
        }
        // The image view and placeholder are updated even when no bitmap was decoded, so the
        // placeholder is never left animating.
        imageView.setVisibility(View.VISIBLE);

        // stop and hide the placeholder
        placeholderView.clearAnimation();
        placeholderView.setVisibility(View.GONE);
    }
}
