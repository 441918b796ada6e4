/*
 * Parses the reply to an order-list request. It refreshes the given DaySummary from
 * "user_delivery", builds Order objects from the "order" array, and links each order address to a
 * destination from the manager's zones before handing the list to the callback.
 * UserDeliveryStartTask creates it with the same DaySummary it sent, so that object is updated in
 * place.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import net.melronex.breakapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.DaySummary;
import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.web.request.WebsiteConnector.JsonCallback;

public final class OrdersCallback implements JsonCallback {
    public final ConsumerManager manager;
    public final DaySummary delivery;
    public final ResultCallback callback;
    public final Context context;

    public OrdersCallback(ConsumerManager manager, DaySummary delivery, ResultCallback callback, Context context) {
        this.manager = manager;
        this.delivery = delivery;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(final String err, final JSONObject result) {
        try {
            JSONObject root = null;
            // A missing or JSON-null "result" leaves root null, which routes to the error branch
            // below.
            if (result != null && result.has("result") && !result.isNull("result")) {
                root = result.getJSONObject("result");
            }
            JSONArray orders;
            // Both keys are required and "order" must be an array; otherwise the caller gets an
            // error and delivery is left untouched.
            if (err == null && root != null && root.has("user_delivery") && root.has("order") && root.get("order") instanceof JSONArray) {
                // Delivery is filled first, so if a later order entry throws, this object has
                // already changed while the callback receives only the exception message.
                delivery.readFields(root.getJSONObject("user_delivery"));
                ArrayList orderList = new ArrayList();
                orders = root.getJSONArray("order");
                for (int i = 0; i < orders.length(); ++i) {
                    Order order = Order.fromJson(orders.getJSONObject(i));
                    if (order != null) {
                        orderList.add(order);
                        // Only addresses with a non-empty destinationId are linked; the others
                        // keep their destination as parsed.
                        if (order.address != null && order.address.destinationId != null && !order.address.destinationId.isEmpty()) {
                            Iterator<Destination> zoneIterator = manager.zones.iterator();

                            // link the order's address to the matching known destination
                            while (zoneIterator.hasNext()) {
                                Destination zone = zoneIterator.next();
                                // A linear scan by uid where the first zone with an equal uid
                                // wins. With no match, the destination stays as Order.fromJson
                                // left it.
                                if (zone.uid.compareTo(order.address.destinationId) == 0) {
                                    order.address.destination = zone;
                                    break;
                                }
                            }
                        }
                    }
                }
                callback.onResult(null, orderList);
            } else {
                callback.onResult(err == null ? context.getString(R.string.connector_requestError) : err, null);
            }
        } catch (JSONException exc) {
            // Parse errors report the exception message with a null result, the same shape as the
            // error branch.
            callback.onResult(exc.getMessage(), null);
        }

    }
}
