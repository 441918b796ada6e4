package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class AddressFetchTask implements Runnable
{
	public final ConsumerManager app;
	public final String userId;
	public final Context context;
	public final ResultCallback callback;
	
	public void run()
	{
		HashMap<String, String> params;
		
		final ConsumerManager app = this.app;
		final String userId = this.userId;
		final Context context = this.context;
		final ResultCallback callback = this.callback;
		
		params = new HashMap<String, String>();
		params.put("cmd", "consumer_address");
		params.put("uid", userId);
		params.put("username", app.consumer != null ? app.consumer.username : null);
		params.put("password", app.consumer != null ? app.consumer.password : null);
		
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params,
			new ConsumerAddressCallback(callback, context));
	}
	
	public AddressFetchTask(ConsumerManager app, String userId, Context context, ResultCallback callback)
	{
		this.app = app;
		this.userId = userId;
		this.context = context;
		this.callback = callback;
	}
}
