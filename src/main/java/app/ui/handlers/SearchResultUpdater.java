/*
 * Applies a finished search on the UI thread; the loading view is hidden on both the error path
 * and the result path.
 */
package app.ui.handlers;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

import app.delivery.model.Restaurant;

/**
 * Runs on the UI thread with a search result: shows the error message if there is one, otherwise
 * stores the results and focuses on the restaurant whose uid equals the userId.
 */
public final class SearchResultUpdater implements Runnable {
	private final MainActivity activity;
	private final String message;
	private final ArrayList results;
	private final String userId;

	public SearchResultUpdater(MainActivity activity, String message, ArrayList results, String userId) {
		this.activity = activity;
		this.message = message;
		this.results = results;
		this.userId = userId;
	}

	@Override
	public final void run() {
		activity.loadingView.hide();
		if (message != null) {
			new android.app.AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
					.setNeutralButton(R.string.label_ok, null)
					.show();
			return;
		}
		// searchResults keeps the full list even when no item matches userId, and in that case
		// nothing else changes.
		activity.searchResults = results;
		Restaurant result = null;
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			Restaurant item = (Restaurant) iterator.next();
			// Only an exact, non-null uid match counts, and the first one wins.
			if (item != null && item.uid != null && userId != null &&
					item.uid.compareTo(userId) == 0) {
				result = item;
				break;
			}
		}
		if (result != null) {
			activity.searchField.setText(result.name + " - " + result.subtitle);
			// The list is cut down to the single match, and fitCameraPending is set before
			// refreshMap; this is the flag that MapMarkersUpdater checks before moving the camera.
			activity.restaurants.clear();
			activity.restaurants.add(result);
			if (activity.previewsView.getVisibility() == View.VISIBLE) {
				activity.onMainPreviewsClose(null);
			}
			activity.fitCameraPending = true;
			activity.refreshMap();
		}
	}
}
