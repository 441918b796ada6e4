package app.ui.handlers;

import android.app.AlertDialog;
import android.os.Handler;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Once results arrive, moves the map to them, hides the progress indicator, and shows the results
 * or a no-results dialog.
 */
public final class MapFitResultsRunnable implements Runnable {
    public final MainActivity activity;
    public final LatLngBounds.b_2 bounds;
    public final ArrayList results;

    public MapFitResultsRunnable(MainActivity activity, LatLngBounds.b_2 bounds, ArrayList results) {
        this.activity = activity;
        this.bounds = bounds;
        this.results = results;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        LatLngBounds.b_2 bounds = this.bounds;
        ArrayList results = this.results;
        if (!activity.restaurantResults.isEmpty() || !activity.destinationResults.isEmpty()) {
            // The variable named density holds 50dp in pixels, used as the map padding.
            int density = (int) (activity.getResources().getDisplayMetrics().density * 50.0f);
            // Caps the maximum zoom at 15 so that a single result or a tight group is not zoomed
            // in too far.
            activity.map.d.l(15.0d);
            if (activity.restaurantResults.size() + activity.destinationResults.size() > 1) {
                // Fit all results, keeping them below the top panel
                activity.map.b(c.c.b.k.b_2.b(bounds.a(), density, activity.topPanel.getTop() + activity.topPanel.getMeasuredHeight() + density, density, density), 1000);
            } else {
                LatLng l;
                if (activity.restaurantResults.size() > 0) {
                    l = new LatLng(activity.restaurantResults.get(0).latitude, activity.restaurantResults.get(0).longitude);
                } else {
                    l = new LatLng(activity.destinationResults.get(0).latitude, activity.destinationResults.get(0).longitude);
                }
                // A single result is centred, with -1 leaving zoom, bearing and tilt unchanged.
                activity.map.b(new c.c.b.k.b_2.b_3(-1.0d, l, -1.0d, -1.0d, null), 300);
            }
            // ZoomInRunnable runs 500 ms later, once the camera move has begun.
            new Handler().postDelayed(new ZoomInRunnable(activity), 500);
        }
        activity.progress.hide();
        if (!activity.restaurantResults.isEmpty()) {
            activity.updateViews();
            activity.showResults(results);
        } else if (!activity.destinationResults.isEmpty()) {
            activity.updateViews();
        } else {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.map_noSearchResults).setPositiveButton(R.string.label_ok, null).show();
        }
    }
}
