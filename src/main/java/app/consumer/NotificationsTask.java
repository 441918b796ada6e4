/*
 * Posts a consumer_notifications command to gateway.php with the consumer's credentials and
 * caching turned off. The reply goes to NotificationsCallback together with the caller's callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class NotificationsTask implements Runnable {
	public final ConsumerManager appState;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void run() {
		HashMap<String, String> params = Logger.newParams(appState, "cmd", "consumer_notifications");
		// appState.consumer is read without a null check, so a consumer must be logged in before
		// this task runs.
		params.put("username", appState.consumer.username);
		params.put("password", appState.consumer.password);

		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new NotificationsCallback(context, callback));
	}

	public NotificationsTask(ConsumerManager appState, Context context, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.context = context;
		this.callback = callback;
	}
}
