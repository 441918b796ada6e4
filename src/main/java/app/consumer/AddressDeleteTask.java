/*
 * Sends a consumer_address_delete POST to gateway.php for one saved address, with the address uid
 * and the logged-in consumer's credentials. The reply goes to ClearDestinationCallback together
 * with the address and the caller's callback. As a Runnable, the task is meant to be started off
 * the calling thread.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.delivery.model.DeliveryAddress;
import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class AddressDeleteTask implements Runnable {
	public final ConsumerManager appState;
	public final DeliveryAddress address;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void run() {
		HashMap<String, String> params = Logger.newParams(appState, "cmd", "consumer_address_delete");
		params.put("uid", address.uid);
		// When no consumer is logged in, username and password are put as null values rather than
		// left out of the map.
		params.put("username", appState.consumer == null ? null : appState.consumer.username);
		params.put("password", appState.consumer == null ? null : appState.consumer.password);

		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new ClearDestinationCallback(appState, address, callback));
	}

	public AddressDeleteTask(ConsumerManager appState, DeliveryAddress address, Context context, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.address = address;
		this.context = context;
		this.callback = callback;
	}
}
