/*
 * Builds and sends a single POST request asking the gateway for one consumer address, identified
 * by its id, on behalf of the current consumer. run is meant to execute on a worker thread. The
 * reply goes to a ConsumerAddressCallback that wraps the caller's callback and context.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class AddressFetchTask implements Runnable
{
	public final ConsumerManager app;
	public final String addressId;
	public final Context context;
	public final ResultCallback callback;
	
	public void run()
	{
		HashMap<String, String> params;
		
		params = new HashMap<String, String>();
		params.put("cmd", "consumer_address");
		params.put("uid", addressId);
		// With no consumer signed in, username and password are put as null values instead of
		// being left out of the map.
		params.put("username", app.consumer != null ? app.consumer.username : null);
		params.put("password", app.consumer != null ? app.consumer.password : null);
		
		// The cache flag is set on the shared connector instance, not per request, so the address
		// is fetched fresh.
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params,
			new ConsumerAddressCallback(callback, context));
	}
	
	public AddressFetchTask(ConsumerManager app, String addressId, Context context, ResultCallback callback)
	{
		this.app = app;
		this.addressId = addressId;
		this.context = context;
		this.callback = callback;
	}
}
