/*
 * Decodes the user page image through ConsumerManager, scaled to the image view's measured width,
 * and puts it in place of an animated placeholder. When decoding succeeds, the image is
 * center-cropped and the page overlay is shown. When it returns null, the image view is still made
 * visible but left empty. The placeholder's animation is cleared and the placeholder hidden in
 * both cases.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

import app.consumer.ConsumerManager;

public final class UserPageImageTask implements Runnable {
	public final UserPageActivity.ImageLoader owner;
	public final String imageUrl;
	public final ImageView imageView;
	public final ImageView placeholderView;
	public UserPageImageTask(UserPageActivity.ImageLoader owner, String imageUrl, ImageView imageView, ImageView placeholderView) {
		this.owner = owner;
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		this.placeholderView = placeholderView;
	}
	@Override
	public void run() {
		// The width is read when the task runs, so an image view that has not been measured yet
		// reports 0.
		final Bitmap bmp = ConsumerManager.getInstance().decodeScaledFile(owner.activity, imageUrl, imageView.getMeasuredWidth());
		if(bmp != null) {
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bmp);
			owner.activity.findViewById(R.id.user_page_image_overlay).setVisibility(View.VISIBLE);
		}
		imageView.setVisibility(View.VISIBLE);
		placeholderView.clearAnimation();
		placeholderView.setVisibility(View.GONE);
	}
}
