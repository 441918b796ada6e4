/*
 * Second matching pass for addresses whose destination was not found in app.zones on the first
 * try. It runs after the zone refresh completes, then passes the same list on to the original
 * callback.
 */
package app.consumer;

import java.util.ArrayList;

import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.image.BaseManager;

public final class AddressMatchCallback2 implements BaseManager.ResultCallback {

    public final ConsumerManager app;
    public final ArrayList<DeliveryAddress> addresses;
    public final BaseManager.ResultCallback callback;

    public AddressMatchCallback2(ConsumerManager app, ArrayList<DeliveryAddress> addresses, BaseManager.ResultCallback callback) {
        this.app = app;
        this.addresses = addresses;
        this.callback = callback;
    }

    @Override
    public final void onResult(String errorMessage, Object result) {
        for (DeliveryAddress address : addresses) {
            // Addresses that already have a destination are matched again and may be replaced by
            // an equal-uid zone from the refreshed list; ids still missing keep their previous
            // destination, usually null.
            if (address.destinationId != null && !address.destinationId.isEmpty()) {
                for (Destination destination : app.zones) {
                    if (destination.uid.compareTo(address.destinationId) == 0) {
                        address.destination = destination;
                        break;
                    }
                }
            }
        }
        // The refresh's error message is forwarded alongside the list, so a caller can receive
        // both a non-null error and the addresses.
        callback.onResult(errorMessage, addresses);
    }
}
