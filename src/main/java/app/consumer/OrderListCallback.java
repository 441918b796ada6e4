/*
 * Reads the orders of one delivery day. The user_delivery node is copied into the DaySummary given
 * at construction. Each readable order is collected, with its address linked to the zone in
 * appState.zones whose uid equals the address's destinationId. The caller gets (null, list) or an
 * error with a null result.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import app.delivery.model.DaySummary;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderListCallback implements WebsiteConnector.JsonCallback {
	public final ConsumerManager appState;
	public final DaySummary userDelivery;
	public final BaseManager.ResultCallback callback;
	public final Context context;

	@Override
	public final void onResult(String error, JSONObject result) {
		try {
			JSONObject root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			// user_delivery is only checked for presence; if it is not an object, getJSONObject
			// throws and the caller gets the exception message.
			if(error == null && root != null && root.has("user_delivery") && root.has("order") && root.get("order") instanceof JSONArray) {
				// The DaySummary is updated in place before the orders are parsed, so a later
				// parse error leaves it changed while the caller receives no list.
				userDelivery.readFields(root.getJSONObject("user_delivery"));
				ArrayList<Order> orderList = new ArrayList<Order>();
				JSONArray orders = root.getJSONArray("order");
				for(int i = 0; i < orders.length(); i++) {
					Order order = Order.fromJson(orders.getJSONObject(i));
					if(order != null) {
						orderList.add(order);
						DeliveryAddress address = order.address;
						if(address != null) {
							String destinationId = address.destinationId;
							if(destinationId != null && !destinationId.isEmpty()) {
								for(Destination zone : appState.zones) {
									// An order is kept in the list even when no zone matches its
									// address.
									if(zone.uid.compareTo(order.address.destinationId) == 0) {
										order.address.destination = zone;
										break;
									}
								}
							}
						}
					}
				}
				callback.onResult(null, orderList);
			} else {
				callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
			}
		} catch(JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}

	public OrderListCallback(ConsumerManager appState, DaySummary userDelivery, BaseManager.ResultCallback callback, Context context) {
		this.appState = appState;
		this.userDelivery = userDelivery;
		this.callback = callback;
		this.context = context;
	}
}
