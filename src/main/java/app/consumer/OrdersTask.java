/*
 * Requests the stored consumer's order list from gateway.php with the command "consumer_orders" on
 * a worker thread, then passes the reply to OrderListHandler with the manager, callback and
 * context.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.UserProfile;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class OrdersTask implements Runnable {
    public final ConsumerManager manager;
    public final Context context;
    public final ResultCallback callback;

    public OrdersTask(ConsumerManager manager, Context context, ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();
        params.put("cmd", "consumer_orders");
        UserProfile consumer = manager.consumer;
        // A missing consumer is not refused here; username and password are then put into the map
        // as null values.
        params.put("username", consumer == null ? null : consumer.username);
        params.put("password", manager.consumer == null ? null : manager.consumer.password);
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, new OrderListHandler(manager, callback, context));
    }
}
