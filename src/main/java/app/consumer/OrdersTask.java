package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.UserProfile;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

/**
 * Requests the consumer's order list.
 */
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
        ConsumerManager m = this.manager;
        Context context = this.context;
        ResultCallback callback = this.callback;
        HashMap m2 = new HashMap();
        m2.put("cmd", "consumer_orders");
        UserProfile consumer = m.consumer;
        // Null consumer sends null credentials, leaving the server to reject the request.
        m2.put("username", consumer == null ? null : consumer.username);
        m2.put("password", m.consumer == null ? null : m.consumer.password);
        WebsiteConnector.getInstance().useCache = false;
        // OrderListHandler gets the manager so it can use shared state such as zones.
        WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", m2, new OrderListHandler(m, callback, context));
    }
}
