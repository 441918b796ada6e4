/*
 * Runs after a nearby-places load finishes. It hides the loading view. If nothing was found, it
 * shows an alert whose OK button toggles the nearby mode through NearbyToggleListener. Otherwise
 * it clears the pending flag, refreshes the list and views, and posts MapPanelAnimator after 50 ms
 * when the items would not fit across the map view.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.os.Handler;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

public final class NearbyListRunnable implements Runnable {

    public final MainActivity activity;
    /**
     * The pixel width of one list item, used to estimate the total list width.
     */
    public final int itemWidth;

    @Override
    public final void run() {
        this.activity.loadingView.hide();
        // On an empty result, nearbyPending is left set here. It is cleared only when the user
        // presses OK in the alert.
        if (this.activity.nearbyPlaces.isEmpty()) {
            new AlertDialog.Builder(this.activity)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.map_noNearbyPlaces)
                    .setPositiveButton(
                            R.string.label_ok,
                            new NearbyToggleListener(this.activity))
                    .show();
        } else {
            this.activity.nearbyPending = false;
            this.activity.nearbyAdapter.notifyDataSetChanged();
            this.activity.updateViews();

            /* If the items are wider than the map view, post a delayed
             * follow-up. */
            if (this.activity.nearbyPlaces.size() * this.itemWidth >
                    this.activity.mapView.getMeasuredWidth()) {
                new Handler().postDelayed(
                    new MapPanelAnimator(this.activity),
                    50
                );
            }
        }
    }

    public NearbyListRunnable(final MainActivity activity,
            final int itemWidth) {
        this.activity = activity;
        this.itemWidth = itemWidth;
    }

}
