/*
 * Asks gateway.php to start account recovery for a username with the command "consumer_recover".
 * It sends no password and needs no manager, and the reply goes to a ResultForwarder built around
 * the caller's callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class RecoverConsumerTask implements Runnable {
    public final String username;
    public final Context context;
    public final ResultCallback callback;

    public RecoverConsumerTask(String username, Context context, ResultCallback callback) {
        this.username = username;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only the command and username go into the map, so this request can run before any
        // consumer is stored.
        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", "consumer_recover");
        params.put("username", username);
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, new ResultForwarder(callback));
    }
}
