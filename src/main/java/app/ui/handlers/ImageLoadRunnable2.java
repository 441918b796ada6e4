package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import net.melronex.breakapp.R;

import app.consumer.ConsumerManager;

/**
 * Runnable that fills a list image once loading ends, provided the view's tag still matches the
 * expected tag.
 */
public final class ImageLoadRunnable2 implements Runnable {
	public final ImageLoadListener holder;
	public final ImageView imageView;
	public final String imageUrl;
	public final ImageView view;
	public final int expectedTag;
	public ImageLoadRunnable2(ImageLoadListener holder, ImageView imageView, String imageUrl, ImageView view, int expectedTag) {
		this.holder = holder;
		this.imageView = imageView;
		this.imageUrl = imageUrl;
		this.view = view;
		this.expectedTag = expectedTag;
	}
	@Override
	public void run() {
		// The loading indicator is hidden on every path, even when the tag no longer matches.
		imageView.setVisibility(View.GONE);
		imageView.clearAnimation();
		// The tag must be an Integer, or the cast throws; a mismatch means the view now belongs to
		// another item.
		if(imageUrl != null && ((Integer)(view.getTag())).intValue() == expectedTag) {
			final Bitmap bmp = ConsumerManager.getInstance().decodeScaledFile(holder.markerHost.activity, imageUrl, holder.markerHost.activity.mainView.getMeasuredWidth());
			if(bmp != null) {
				view.setImageBitmap(bmp);
				view.setScaleType(ScaleType.CENTER_CROP);
			} else {
				view.setImageResource(R.drawable.no_image);
				view.setScaleType(ScaleType.CENTER);
			}
		} else if(((Integer)(view.getTag())).intValue() == expectedTag) {
			// simply show a "no image" placeholder
			view.setImageResource(R.drawable.no_image);
			view.setScaleType(ScaleType.CENTER);
		}
		// The view becomes visible even on a tag mismatch, keeping its current content.
		view.setVisibility(View.VISIBLE);
	}
}
