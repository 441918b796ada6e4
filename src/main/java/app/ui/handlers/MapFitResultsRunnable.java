/*
 * Moves the map camera to the search results and then presents them. When there are restaurants or
 * visible zones, zoom is capped at 15. The camera then fits the prepared bounds for several
 * results, or centres on a single one, and a ZoomInRunnable is posted 500 ms later. The loading
 * view is then hidden and the results shown, with views updated first when there are restaurants;
 * with nothing found, an alert reports no search results.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.os.Handler;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapFitResultsRunnable implements Runnable {
    public final MainActivity activity;
    public final LatLngBounds.Builder bounds;
    public final ArrayList results;

    public MapFitResultsRunnable(MainActivity activity, LatLngBounds.Builder bounds, ArrayList results) {
        this.activity = activity;
        this.bounds = bounds;
        this.results = results;
    }

    @Override
    public final void run() {
        if (!activity.restaurants.isEmpty() || !activity.visibleZones.isEmpty()) {
            // 50dp in pixels, used as the map padding.
            int padding = (int) (activity.getResources().getDisplayMetrics().density * 50.0f);
            activity.map.setMaxZoomPreference(15.0d);
            // The top padding adds the panel's top and height to 50dp. For example, a panel at 0
            // with a height of 200 px at density 2 gives 0 + 200 + 100 = 300 px.
            if (activity.restaurants.size() + activity.visibleZones.size() > 1) {
                // Fit all results, keeping them below the top panel
                activity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding, activity.topPanel.getTop() + activity.topPanel.getMeasuredHeight() + padding, padding, padding), 1000);
            } else {
                LatLng target;
                // Exactly one result exists here, so it is taken from whichever list holds it.
                if (activity.restaurants.size() > 0) {
                    target = new LatLng(activity.restaurants.get(0).latitude, activity.restaurants.get(0).longitude);
                } else {
                    target = new LatLng(activity.visibleZones.get(0).latitude, activity.visibleZones.get(0).longitude);
                }
                // A single result is centred, leaving zoom, bearing and tilt unchanged.
                activity.map.animateCamera(CameraUpdateFactory.newLatLng(target), 300);
            }
            new Handler().postDelayed(new ZoomInRunnable(activity), 500);
        }
        // The loading view is hidden whether or not anything was found.
        activity.loadingView.hide();
        if (!activity.restaurants.isEmpty()) {
            activity.updateViews();
            activity.showResults(results);
        } else if (!activity.visibleZones.isEmpty()) {
            activity.showResults(results);
        } else {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.map_noSearchResults).setPositiveButton(R.string.label_ok, null).show();
        }
    }
}
