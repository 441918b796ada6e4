/*
 * Background runnable that requests the consumer's deliveries from gateway.php. It sends the
 * consumer's credentials and the selected workplace's uid, and UserDeliveryListCallback parses the
 * reply for the callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class DeliveriesTask implements Runnable {

    public final ConsumerManager app;
    public final Context context;
    public final BaseManager.ResultCallback callback;

    public DeliveriesTask(ConsumerManager app, Context context, BaseManager.ResultCallback callback) {
        this.app = app;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap<String, String> params = Logger.newParams(app, "cmd", "consumer_user_deliveries");
        params.put("username", app.consumer == null ? null : app.consumer.username);
        params.put("password", app.consumer == null ? null : app.consumer.password);
        // No selected workplace sends a null "uuid", in the same way a missing consumer sends null
        // credentials.
        params.put("uuid", app.workplace != null ? app.workplace.uid : null);
        // The flag is cleared on the shared connector instance right before this send.
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new UserDeliveryListCallback(callback, context));
    }
}
