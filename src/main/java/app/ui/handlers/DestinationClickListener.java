/*
 * Handles a tap on an item in the main screen's destination list. A tap on a selected item clears
 * the destination; otherwise the item's tag picks an entry from activity.destinations. With a
 * logged-in consumer and a non-empty addressId, the destination is applied on the map screen
 * itself: the list is emptied, the destination button shows an icon for its type, and the places
 * are refreshed. Otherwise the entry is moved to pendingDestination and a menu or login screen is
 * started for a result, each with its own request code.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationClickListener implements View.OnClickListener {
    public final MainActivity.DestinationAdapter parent;

    public DestinationClickListener(MainActivity.DestinationAdapter parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // A second tap on an item that is already selected clears the destination instead of
        // choosing it again.
        if (view.isSelected()) {
            parent.activity.clearDestination();
            return;
        }
        MainActivity activity = parent.activity;
        // The tag holds the item's position; a missing tag becomes -1, so the range check below
        // rejects it and the tap does nothing.
        int index = view.getTag() != null ? (Integer) view.getTag() : -1;
        if (index < 0 || index >= activity.destinations.size()) {
            return;
        }
        activity.selectedDestination = activity.destinations.get(index);
        Intent i;
        int code;
        // The destination is applied directly only when a consumer is logged in and addressId is
        // present and not empty; a null or empty addressId goes to the else branch even for a
        // logged-in consumer.
        if (ConsumerManager.getInstance().consumer != null && activity.selectedDestination.addressId != null && !activity.selectedDestination.addressId.isEmpty()) {
            // Emptying the list and notifying the adapter removes the other choices once one has
            // been applied.
            activity.destinations.clear();
            activity.destinationsView.getAdapter().notifyDataSetChanged();
            ImageView destinationButton = activity.findViewById(R.id.destinationButton);
            // Types are matched exactly; any type other than school, beach or hotel gets the
            // office icon.
            destinationButton.setImageResource(activity.selectedDestination.type.compareTo("school") == 0 ? R.drawable.map_icon_school : activity.selectedDestination.type.compareTo("beach") == 0 ? R.drawable.map_icon_beach : activity.selectedDestination.type.compareTo("hotel") == 0 ? R.drawable.map_icon_hotel : R.drawable.map_icon_office);
            activity.findViewById(R.id.destinationButtonHolder).setVisibility(View.VISIBLE);

            // If the nearby toggle is on, its own handler is run once with the toggle, as if it
            // had been tapped.
            if (activity.nearbyToggle.isSelected()) {
                activity.onNearbyToggle(activity.nearbyToggle);
            }
            // Only the venues serving the destination stay on the map.
            activity.updatePlaces();
        } else {
            // No destination counts as selected while the other screen is open; the choice stays
            // in pendingDestination.
            activity.pendingDestination = activity.selectedDestination;
            activity.selectedDestination = null;
            if (ConsumerManager.getInstance().consumer != null) {
                // Position of the chosen destination among the consumer's zones, -1 when its uid
                // is not there
                int position = -1;
                // The loop stops at the first zone whose uid matches, because the condition also
                // requires position to still be -1.
                for (int k = 0; k < ConsumerManager.getInstance().zones.size() && position < 0; k++) {
                    if (ConsumerManager.getInstance().zones.get(k).uid.compareTo(activity.pendingDestination.uid) == 0) {
                        position = k;
                    }
                }
                // A found position is always in range, so only -1 returns here, and then no screen
                // is started.
                if (position < 0 || position >= ConsumerManager.getInstance().zones.size()) {
                    return;
                }
                i = new Intent(activity, MenuDestinationActivity.class);
                i.putExtra("index", position);
                code = 36333;
            } else {
                i = new Intent(activity, LoginActivity.class);
                // The login screen is asked to show a cancel button.
                i.putExtra("show_cancel_button", true);
                code = 36334;
            }
            // Both branches share one startActivityForResult call; the request code tells which
            // screen returns.
            activity.startActivityForResult(i, code);
        }
    }
}
