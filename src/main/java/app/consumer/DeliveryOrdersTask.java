/*
 * Requests the orders that belong to one delivery day summary. It POSTs the consumer credentials,
 * the delivery's uid and its user uid to the gateway. The JSON reply goes to an OrderListCallback
 * built from the manager, the summary and the caller's callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.util.Logger;
import app.delivery.model.DaySummary;
import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class DeliveryOrdersTask implements Runnable
{
	public final ConsumerManager app;
	public final DaySummary delivery;
	public final Context context;
	public final ResultCallback callback;
	
	public void run()
	{
		HashMap<String, String> params;
		
		// Logger.newParams creates the map already holding the cmd pair; the remaining fields are
		// added on top of it.
		params = Logger.newParams(app, "cmd", "consumer_user_delivery_orders");
		// Credentials become null values when no consumer is signed in.
		params.put("username", app.consumer != null ? app.consumer.username : null);
		params.put("password", app.consumer != null ? app.consumer.password : null);
		// delivery must be non-null, since its uid and userUid are read directly.
		params.put("user_delivery_id", delivery.uid);		
		params.put("uuid", delivery.userUid);
				
		WebsiteConnector.getInstance().useCache = false;
		
		WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, 
				new OrderListCallback(app, delivery, callback, context));
	}
	
	public DeliveryOrdersTask(ConsumerManager app, DaySummary delivery, Context context, ResultCallback callback)
	{
		this.app = app;
		this.delivery = delivery;
		this.context = context;
		this.callback = callback;
	}
}
