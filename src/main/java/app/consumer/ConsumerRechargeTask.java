/*
 * Posts a consumer_recharge command to gateway.php with the consumer's credentials and the given
 * uid. The raw reply is forwarded to the caller through ResponseForwarder.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class ConsumerRechargeTask implements Runnable {
	public final ConsumerManager appState;
	public final String uid;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void run() {
		HashMap<String, String> params = Logger.newParams(appState, "cmd", "consumer_recharge");
		params.put("username", appState.consumer != null ? appState.consumer.username : null);

		// putPair receives the password and uid pairs, and useCache is cleared on the object it
		// returns before the request is sent; without a logged-in consumer the credentials are
		// null.
		Logger.putPair(params, "password", appState.consumer != null ? appState.consumer.password : null, "uid", uid).useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new ResponseForwarder(callback));
	}

	public ConsumerRechargeTask(ConsumerManager appState, String uid, Context context, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.uid = uid;
		this.context = context;
		this.callback = callback;
	}
}
