/*
 * Continues the location flow of the address screen after a location settings check succeeds, by
 * starting location updates in the activity.
 */
package app.ui.order.listeners;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Requests the current location in {@link OrderAddressActivity} once a response has arrived.
 */
public final class AddressSuccessListener implements OnSuccessListener<LocationSettingsResponse> {

    public final OrderAddressActivity activity;

    public AddressSuccessListener(OrderAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        // A null response is skipped, so updates start only when an actual settings response
        // arrives.
        if (response != null) {
            activity.startLocationUpdates();
        }
    }
}
