/*
 * Runs on a worker thread and posts a phone-number change for the stored consumer to gateway.php
 * under "consumer_number", with the number as "value". The reply goes to ConsumerLoginHandler
 * along with this manager, the context and the callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class ConsumerNumberTask implements Runnable {
    public final ConsumerManager manager;
    public final String number;
    public final Context context;
    public final ResultCallback callback;

    public ConsumerNumberTask(ConsumerManager manager, String number, Context context, ResultCallback callback) {
        this.manager = manager;
        this.number = number;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();
        params.put("cmd", "consumer_number");
        // As in the name task, credentials come straight from manager.consumer, which must already
        // be set.
        params.put("username", manager.consumer.username);
        params.put("password", manager.consumer.password);
        params.put("value", number);
        WebsiteConnector connector = WebsiteConnector.getInstance();
        connector.useCache = false;
        connector.sendRequest(context, HttpMethod.POST, "gateway.php", params, new ConsumerLoginHandler(manager, context, callback));
    }
}
