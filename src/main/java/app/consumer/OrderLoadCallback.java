/*
 * Fills caller-supplied DaySummary and Order objects from an order reply, then points the order's
 * address at the matching zone already loaded in ConsumerManager. The outcome goes through the
 * callback as Boolean TRUE or FALSE, so the caller reads the data from its own holders rather than
 * from the callback value.
 */
package app.consumer;

import android.content.Context;

import app.delivery.model.DaySummary;
import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import java.util.Objects;

import net.melronex.breakapp.R;

import org.json.JSONObject;

public final class OrderLoadCallback
    implements WebsiteConnector.JsonCallback
{
    public final ConsumerManager state;
    public final DaySummary deliveryHolder;
    public final Order orderHolder;
    public final BaseManager.ResultCallback callback;
    public final Context context;

    public OrderLoadCallback(final ConsumerManager state, final DaySummary deliveryHolder, final Order orderHolder, final BaseManager.ResultCallback callback, final Context context) {
        this.state = state;
        this.deliveryHolder = deliveryHolder;
        this.orderHolder = orderHolder;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        Objects.requireNonNull(state);
        try {
            JSONObject json = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
            // Both keys must be present; a reply carrying only one of them is treated as a failed
            // request.
            if (errorMessage == null && json != null && json.has("user_delivery") && json.has("order")) {
                deliveryHolder.readFields(json.getJSONObject("user_delivery"));
                // Holders are filled in place and in this order, so if reading the order throws,
                // deliveryHolder has already changed.
                orderHolder.readFields(json.getJSONObject("order"));
                if (orderHolder.address != null && orderHolder.address.destinationId != null && !orderHolder.address.destinationId.isEmpty()) {
                    for (final Destination destination : state.zones) {
                        // The first zone with an equal uid is linked and the scan stops; with no
                        // match, the address keeps whatever destination readFields left.
                        if (destination.uid.compareTo(orderHolder.address.destinationId) == 0) {
                            orderHolder.address.destination = destination;
                            break;
                        }
                    }
                }
                callback.onResult(null, Boolean.TRUE);
            }
            else {
                callback.onResult(errorMessage == null ? context.getString(R.string.connector_requestError) : errorMessage, Boolean.FALSE);
            }
        }
        catch (Exception e) {
            // Any exception, not only JSON errors, is reported with its message and FALSE.
            callback.onResult(e.getMessage(), Boolean.FALSE);
        }
    }
}
