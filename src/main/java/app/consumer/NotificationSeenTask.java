/*
 * Marks a batch of notifications as seen. The ids are joined into one comma-separated string and
 * sent with the consumer credentials through sendRequestFull. The reply is passed to a
 * DefaultCallback wrapping the caller's callback.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.Logger;
import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class NotificationSeenTask implements Runnable
{
	public final ConsumerManager app;
	public final ArrayList<String> notificationIds;
	public final Context context;
	public final ResultCallback callback;
	
	public void run()
	{
		HashMap<String, String> params;
		String ids;
		
		// prepare notification ids
		ids = "";
		// For ids a, b, c: the first pass starts from the initial empty literal and adds no
		// separator, giving "a", then "a,b", then "a,b,c". An empty list sends an empty nids
		// value.
		for (String nid: notificationIds) {
			ids = Logger.concat(Logger.newBuilder(ids), ids == "" ? "" : ",", nid);
		}
		
		params = new HashMap<String, String>();
		params.put("cmd", "consumer_notification_seen");
		params.put("nids", ids);
		// app.consumer is read without a null check, so a signed-in consumer is a precondition of
		// run.
		params.put("username", app.consumer.username);
		params.put("password", app.consumer.password);
		
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().sendRequestFull(context, HttpMethod.POST, "gateway.php", params, false,
				new DefaultCallback(app, callback, context));
	}
	
	public NotificationSeenTask(ConsumerManager app, ArrayList<String> notificationIds, Context context, ResultCallback callback)
	{
		this.app = app;
		this.notificationIds = notificationIds;
		this.context = context;
		this.callback = callback;
	}
}
