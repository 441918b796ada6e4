/*
 * Starts location updates in the order type activity when a location settings check succeeds with
 * a non-null response; a null response starts nothing.
 */
package app.ui.order.listeners;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Requests the current location in {@link OrderTypeActivity} once a response has arrived.
 */
public final class TypeSuccessListener implements OnSuccessListener<LocationSettingsResponse> {

    public final OrderTypeActivity activity;

    public TypeSuccessListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        if (response != null) {
            // Location updates begin only after the settings check has succeeded.
            activity.startLocationUpdates();
        }
    }
}
