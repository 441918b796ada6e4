/*
 * Serialises an Order into JSON and submits it to the gateway as order_submission, together with
 * the consumer credentials. The reply goes to a ResultFlagCallback. If encoding fails, the caller
 * gets the exception message and false, and no request is sent.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class OrderSubmitTask implements Runnable
{
	public final Context context;
	public final ConsumerManager app;
	public final Order order;
	public final ResultCallback callback;
	
	public void run()
	{
		HashMap<String, String> params;					
		JSONArray items;
		JSONObject content;
		
		DeliveryAddress address;
		
		params = Logger.newParams(app, "cmd", "order_submission");
		// app.consumer is used without a null check, so a consumer must be signed in before run.
		params.put("username", app.consumer.username);
		params.put("password", app.consumer.password);
		
		// assemble, encode and submit order data
		content = null;
		// All fields are built in one try block, so any JSONException discards the partly built
		// content.
		try {
			content = new JSONObject();
			items = new JSONArray();
			// Items are encoded in list order, each one through its own toJson.
			for (OrderItem item : order.items) {
				items.put(item.toJson());
			}
			
			address = order.address;
			// org.json's put with a null value removes the key, so a missing address, date or user
			// leaves that field out of the payload rather than sending null.
			content.put("address", address != null ? address.toJson() : null);
			// Dates use the connector's shared dateFormat, so the format matches what the gateway
			// gets elsewhere.
			content.put("date", order.date != null ? WebsiteConnector.dateFormat.format(order.date) : null);
			content.put("discount", order.discount);
			content.put("items", items);			
			content.put("pay_with_credits", order.payWithCredits);
			content.put("pay_with_credit_card", order.payWithCreditCard);
			content.put("pay_with_food_stamp", order.payWithFoodStamp);
			content.put("totals", order.totals);			
			content.put("user_id", order.user != null ? order.user.uid : null);						
		} catch (JSONException e) {
			Logger.logError(e, Logger.newBuilder("Unable to encode information: "), Order.class.getName(), e);			
			// A boolean false is passed as the result, the same shape as the success flag a
			// completed submission produces.
			callback.onResult(e.getMessage(), false);
			return;
		}				
		
		// The whole order travels as a single "data" string parameter beside the credentials.
		params.put("data", content.toString());		
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, new ResultFlagCallback(callback));
	}
	
	public OrderSubmitTask(ConsumerManager app, Order order, Context context, ResultCallback callback)
	{
		this.app = app;
		this.order = order;
		this.context = context;
		this.callback = callback;		
	}	
}
