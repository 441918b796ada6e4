/*
 * Narrows the main screen's restaurants, and its visible zones when no destination is selected, to
 * those matching every search keyword, then asks the UI thread to fit the map to them. A place or
 * zone is kept when each keyword occurs in at least one of its text fields, so keywords combine as
 * AND and fields as OR. The bounds builder collects every kept point for MapFitResultsRunnable.
 */
package app.ui.handlers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.MainActivity;

import app.consumer.ConsumerManager;
import app.delivery.model.Destination;
import app.delivery.model.Restaurant;

public final class SearchFilterTask implements Runnable {
	private final MainActivity activity;
	private final String[] keywords;
	public SearchFilterTask(MainActivity activity, String[] keywords) {
		this.activity = activity;
		this.keywords = keywords;
	}

	@Override
	public final void run() {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		ArrayList<Restaurant> filteredRestaurants = new ArrayList<>();
		// The shared lists are read and replaced under activity.lock so other users of the lock see
		// either the old or the new contents.
		synchronized (activity.lock) {
			for (Restaurant place : activity.restaurants) {
				// With a destination selected, only restaurants whose uid is in its userIds are
				// considered.
				if (activity.selectedDestination != null && activity.selectedDestination.userIds.indexOf(place.uid) == -1) continue;
				boolean contains = true;
				for (String keyword : keywords) {
					// Fields are lower-cased but keywords are not, so keywords must already be
					// lower case to match; an empty keywords array keeps every place.
					if (!place.name.toLowerCase().contains(keyword) && !place.tags
							.toLowerCase().contains(keyword) && !place.subtitle
							.toLowerCase().contains(keyword)) {
						contains = false;
						break;
					}
				}
				if (contains) {
					LatLng latLng = new com.mapbox.mapboxsdk.geometry.LatLng(place.latitude, place.longitude);
					bounds.include(latLng);
					filteredRestaurants.add(place);
				}
			}
			// activity.restaurants is replaced in place by the filtered list, so a later run
			// filters only what this run left.
			activity.restaurants.clear();
			activity.restaurants.addAll(filteredRestaurants);
			activity.visibleZones.clear();
			if (activity.selectedDestination == null) {
				for (Destination zone : ConsumerManager.getInstance().zones) {
					boolean contains = true;
					for (String keyword : keywords) {
						if (!zone.name.toLowerCase()
								.contains(keyword) && !zone.address
								.toLowerCase()
								.contains(keyword) && !zone.city
								.toLowerCase()
								.contains(keyword) && !zone.country
								.toLowerCase()
								.contains(keyword) && !zone.province
								.toLowerCase()
								.contains(keyword) && !zone.category.name
								.toLowerCase()
								.contains(keyword)) {
							contains = false;
							break;
						}
					}
					if (contains) {
						LatLng latLng = new com.mapbox.mapboxsdk.geometry.LatLng(
								zone.latitude,
								zone.longitude);
						bounds.include(latLng);
						activity.visibleZones.add(zone);
					}
				}
			}
			activity.runOnUiThread(new MapFitResultsRunnable(activity, bounds, filteredRestaurants));
		}
	}
}
