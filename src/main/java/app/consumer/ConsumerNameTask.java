/*
 * Runs on a worker thread and posts a name change for the stored consumer to gateway.php under the
 * command "consumer_name". The first name goes as "value" and the surname under its own key.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class ConsumerNameTask implements Runnable {
    public final ConsumerManager manager;
    public final String name;
    public final String surname;
    public final Context context;
    public final ResultCallback callback;

    public ConsumerNameTask(ConsumerManager manager, String name, String surname, Context context, ResultCallback callback) {
        this.manager = manager;
        this.name = name;
        this.surname = surname;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();
        params.put("cmd", "consumer_name");
        // Credentials are read straight from manager.consumer with no null test, so this task
        // needs a consumer already loaded before it is started.
        params.put("username", manager.consumer.username);
        params.put("password", manager.consumer.password);
        params.put("value", name);
        params.put("surname", surname);
        WebsiteConnector connector = WebsiteConnector.getInstance();
        connector.useCache = false;
        // The response goes through NameChangeCallback, which receives the manager.
        connector.sendRequest(context, HttpMethod.POST, "gateway.php", params, new NameChangeCallback(manager, context, callback));
    }
}
