/*
 * Computes each restaurant's distance from the device's last known map location and adds the
 * places that qualify to the activity's nearby list. It then sorts that list with
 * DistanceComparator3 and posts NearbyListRunnable to the UI thread. When the location component
 * is disabled, or reports no fix, every distance is set to null and no place is added, but the
 * sort and the post still happen.
 */
package app.ui.handlers;

import android.location.Location;

import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.Collections;

import net.melronex.breakapp.ui.scenes.MainActivity;

import app.delivery.model.Restaurant;

public final class DistanceUpdateRunnable implements Runnable {
	public final MainActivity activity;
	final public int itemWidth;
	public DistanceUpdateRunnable(MainActivity activity, int itemWidth) {
		this.activity = activity;
		this.itemWidth = itemWidth;
	}
	@Override
	public void run() {
		// calculate the distances from here
		final LocationComponent tracker = activity.map.getLocationComponent();
		final Location deviceLocation;
		if(tracker.isLocationComponentEnabled()) {
			deviceLocation = tracker.getLastKnownLocation();
		} else {
			deviceLocation = null;
		}
		for(Restaurant place : activity.places) {
			if(deviceLocation == null) {
				place.distance = null;
				continue;
			}
			// A temporary Location holding the place's coordinates, so that distanceTo can measure
			// from the device to it.
			final Location deliveryLocation = new Location("");
			deliveryLocation.setLatitude(place.latitude);
			deliveryLocation.setLongitude(place.longitude);
			// The distance is stored in metres.
			place.distance = (double)deviceLocation.distanceTo(deliveryLocation);
			// With no destination selected, a place qualifies when it is nearer than its own
			// maxDistance: 800 m with a maxDistance of 1000 qualifies. With a destination
			// selected, only places whose uid appears in its userIds qualify, whatever their
			// distance.
			if((activity.selectedDestination == null && place.distance < place.maxDistance) || (activity.selectedDestination != null && activity.selectedDestination.userIds.indexOf(place.uid) != -1)) {
				activity.nearbyPlaces.add(place);
			}
		}
		// The list is sorted before it is handed over, so NearbyListRunnable receives it already
		// ordered.
		Collections.sort(activity.nearbyPlaces, DistanceComparator3.instance);
		activity.runOnUiThread(new NearbyListRunnable(activity, itemWidth));
	}
}
