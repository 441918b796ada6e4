/*
 * Receives the connector's reply for one DeliveryAddress, edits zone state in the shared
 * ConsumerManager, then forwards a boolean outcome to the caller.
 */
package app.consumer;

import app.delivery.model.Destination;
import app.delivery.model.DeliveryAddress;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import java.util.Objects;

import org.json.JSONObject;

/**
 * After the server confirms, unlinks the saved address from every loaded zone that matches the
 * address's destination.
 */
public final class ClearDestinationCallback
    implements WebsiteConnector.JsonCallback
{
    public final ConsumerManager state;
    public final DeliveryAddress address;
    public final BaseManager.ResultCallback callback;
    public ClearDestinationCallback(final ConsumerManager state, final DeliveryAddress address, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.address = address;
        this.callback = callback;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        Objects.requireNonNull(state);
        // Zones change only when the request succeeded with a body and the address names a
        // destination; a null destinationId skips the scan.
        if (errorMessage == null && result != null && address.destinationId != null) {
            for (final Destination zone : state.zones) {
                // Every zone with an equal uid is cleared, not just the first, so duplicate uids
                // are all unlinked.
                if (zone.uid.compareTo(address.destinationId) == 0) {
                    zone.addressId = null;
                }
            }
        }
        // Success here depends only on errorMessage being null, so a null result still reports
        // true even though no zone changed.
        callback.onResult(errorMessage, errorMessage == null);
    }
}
