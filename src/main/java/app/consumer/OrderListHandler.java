/*
 * Turns the gateway reply into a list of Order objects and links each order's address to the
 * matching Destination in app.zones. Entries that Order.fromJson returns as null are skipped, so
 * the list may be shorter than the array or empty. A missing or malformed "order" array, a
 * connector error or a JSON exception is reported to the caller with a null result.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;

public final class OrderListHandler implements WebsiteConnector.JsonCallback
{
	public final ConsumerManager app;	
	public final ResultCallback callback;
	public final Context context;	
	
	@Override
	public void onResult(String error, JSONObject result)
	{
		JSONObject root;
		JSONArray data;
		
		ArrayList<Order> orders;
		Order order;		
		Destination zone;
		
		try {
			root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			// The key must hold a JSONArray; an empty array yields an empty list with a null
			// error, not a failure.
			if (error == null && root != null && root.has("order") && root.get("order") instanceof JSONArray) {
				orders = new ArrayList<Order>();
				data = root.getJSONArray("order");
				for (int i = 0; i < data.length(); i++) {
					order = Order.fromJson(data.getJSONObject(i));
					if (order != null) {
						orders.add(order);
						// Only addresses carrying a non-empty destinationId are matched; others
						// keep their destination as parsed.
						if (order.address != null && order.address.destinationId != null && !order.address.destinationId.isEmpty()) {
							// associate order to the associated destination
							for (Destination destination: app.zones) {
								if (destination.uid.compareTo(order.address.destinationId) == 0) {
									zone = destination;
									order.address.destination = zone;
									break;
								}
							}
						}
					}
				}
				
				callback.onResult(null, orders);
			}
			else {
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
			}
		} catch (JSONException e) {
			// One array element that is not an object throws here, and the whole list is discarded
			// in favour of the exception message.
			callback.onResult(e.getMessage(), null);
		}
	}
		
	public OrderListHandler(ConsumerManager app, ResultCallback callback, Context context)
	{
		this.app = app;
		this.callback = callback;
		this.context = context;
	}
}
