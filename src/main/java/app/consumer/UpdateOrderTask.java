/*
 * Posts a consumer_user_delivery_update_order command that sets a new status on one order of a
 * delivery day. The day is identified by its uid and userUid, and the order by its uid. The reply
 * goes to OrderLoadCallback with the day, the order and the caller's callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.delivery.model.DaySummary;
import app.delivery.model.Order;
import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class UpdateOrderTask implements Runnable {
	public final ConsumerManager appState;
	public final DaySummary userDelivery;
	public final Order order;
	public final String status;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void run() {
		HashMap<String, String> params = Logger.newParams(appState, "cmd", "consumer_user_delivery_update_order");
		params.put("username", appState.consumer == null ? null : appState.consumer.username);
		params.put("password", appState.consumer != null ? appState.consumer.password : null);
		// userDelivery and order are read without null checks, so both must be set; only the
		// consumer may be absent, which gives null credentials.
		params.put("user_delivery_id", userDelivery.uid);
		params.put("uuid", userDelivery.userUid);

		Logger.putPair(params, "uid", order.uid, "status", status).useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new OrderLoadCallback(appState, userDelivery, order, callback, context));
	}

	public UpdateOrderTask(ConsumerManager appState, DaySummary userDelivery, Order order, String status, Context context, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.userDelivery = userDelivery;
		this.order = order;
		this.status = status;
		this.context = context;
		this.callback = callback;
	}
}
