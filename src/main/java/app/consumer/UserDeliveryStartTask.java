/*
 * Tells gateway.php to start a user delivery, sending the consumer's credentials with the
 * delivery's uid and userUid. It then parses the reply with OrdersCallback using this same
 * DaySummary, so the object passed in is refreshed and the caller receives the order list.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.DaySummary;
import app.delivery.model.UserProfile;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class UserDeliveryStartTask implements Runnable {
    public final ConsumerManager manager;
    public final DaySummary delivery;
    public final Context context;
    public final ResultCallback callback;

    public UserDeliveryStartTask(ConsumerManager manager, DaySummary delivery, Context context, ResultCallback callback) {
        this.manager = manager;
        this.delivery = delivery;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();
        params.put("cmd", "consumer_user_delivery_start");
        UserProfile consumer = manager.consumer;
        params.put("username", consumer == null ? null : consumer.username);
        params.put("password", manager.consumer == null ? null : manager.consumer.password);
        // Both ids come from the DaySummary whose fields OrdersCallback later overwrites from the
        // reply's "user_delivery".
        params.put("user_delivery_id", delivery.uid);
        params.put("uuid", delivery.userUid);
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, new OrdersCallback(manager, delivery, callback, context));
    }
}
