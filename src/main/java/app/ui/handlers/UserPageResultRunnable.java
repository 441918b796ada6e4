/*
 * Handles the result of loading a restaurant for the user page. An error message or a missing
 * restaurant shows a dialog whose OK button uses FinishOnClickListener. Otherwise the restaurant
 * becomes the manager's selection and the page's place, and the page is bound to it.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

import app.consumer.ConsumerManager;
import app.delivery.model.Restaurant;

public final class UserPageResultRunnable implements Runnable {
	public final UserPageActivity activity;
	public final String errorMessage;
	public final Restaurant item;
	final public int requestCode;
	final public boolean liked;
	public UserPageResultRunnable(UserPageActivity activity, String errorMessage, Restaurant item, int requestCode, boolean liked) {
		this.activity = activity;
		this.errorMessage = errorMessage;
		this.item = item;
		this.requestCode = requestCode;
		this.liked = liked;
	}
	@Override
	public void run() {
		this.activity.loadingView.hide();
		if(errorMessage != null || item == null) {
			new AlertDialog.Builder(this.activity)
			.setTitle(R.string.app_name)
			.setMessage(errorMessage)
			.setPositiveButton(R.string.label_ok, new FinishOnClickListener(this.activity))
			.show();
		} else {
			ConsumerManager.getInstance().selectedRestaurant = item;
			this.activity.place = item;
			this.activity.bindPlace();
			// For request code 5432, onLikeClick is called once when the favorite view's selected
			// state equals liked. For example, liked true with the view already selected triggers
			// the call, while liked true with the view unselected does not.
			if(this.requestCode == 5432 && (
				(liked && this.activity.findViewById(R.id.user_page_favorite).isSelected())
				||
				(!liked && !this.activity.findViewById(R.id.user_page_favorite).isSelected())
			)) {
				this.activity.onLikeClick(null);
			}
		}
	}
}
