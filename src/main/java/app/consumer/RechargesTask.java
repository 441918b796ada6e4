/*
 * Fetches the stored consumer's recharges from gateway.php with the command "consumer_recharges"
 * on a worker thread. The reply goes to ConsumerRechargeHandler with the caller's callback and
 * context.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class RechargesTask implements Runnable {
    public final ConsumerManager manager;
    public final Context context;
    public final ResultCallback callback;

    public RechargesTask(ConsumerManager manager, Context context, ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();
        params.put("cmd", "consumer_recharges");
        // Credentials are read without a null test, so a consumer must be loaded before this task
        // starts.
        params.put("username", manager.consumer.username);
        params.put("password", manager.consumer.password);
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, new ConsumerRechargeHandler(callback, context));
    }
}
