/*
 * Finishes one nearby-list image load on the UI thread. It hides the row's spinner, then checks
 * that the image view's Integer tag still equals the position it was bound for. If it does, it
 * decodes the file scaled to the main view's measured width, or shows the no-image placeholder.
 * The tag check stops a reused row from showing another venue's picture.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import net.melronex.breakapp.R;

import app.consumer.ConsumerManager;

public final class NearbyImageLoadRunnable implements Runnable {
	public final ImageLoadListener holder;
	public final ImageView spinner;
	public final String imageUrl;
	public final ImageView imageView;
	public final int expectedTag;
	public NearbyImageLoadRunnable(ImageLoadListener holder, ImageView spinner, String imageUrl, ImageView imageView, int expectedTag) {
		this.holder = holder;
		this.spinner = spinner;
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		this.expectedTag = expectedTag;
	}
	@Override
	public void run() {
		spinner.setVisibility(View.GONE);
		spinner.clearAnimation();
		if(imageUrl != null && ((Integer)(imageView.getTag())).intValue() == expectedTag) {
			final Bitmap bmp = ConsumerManager.getInstance().decodeScaledFile(holder.adapter.activity, imageUrl, holder.adapter.activity.mainView.getMeasuredWidth());
			if(bmp != null) {
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ScaleType.CENTER_CROP);
			} else {
				imageView.setImageResource(R.drawable.no_image);
				imageView.setScaleType(ScaleType.CENTER);
			}
		} else if(((Integer)(imageView.getTag())).intValue() == expectedTag) {
			// simply show a "no image" placeholder
			imageView.setImageResource(R.drawable.no_image);
			imageView.setScaleType(ScaleType.CENTER);
		}
		// The view is made visible even when the tag no longer matches, keeping whatever it
		// already shows.
		imageView.setVisibility(View.VISIBLE);
	}
}
