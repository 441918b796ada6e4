/*
 * Opens UserPageActivity for the tapped list item unless clicks are disabled. The intent carries
 * no extras: the chosen restaurant and the current destination are handed over only by storing
 * them in the ConsumerManager singleton before the activity starts.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

import app.consumer.ConsumerManager;

public final class VenueItemClickListener implements CustomRecyclerView.OnItemClickListener {

	private final MainActivity activity;

	public VenueItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(View view, int position) {
		if (!activity.clicksDisabled) {
			Intent intent = new Intent(activity, UserPageActivity.class);
			ConsumerManager.getInstance().selectedRestaurant = activity.listItems.get(position);
			ConsumerManager.getInstance().zone = activity.selectedDestination;
			activity.startActivity(intent);
		}
	}
}
