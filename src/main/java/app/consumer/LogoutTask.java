/*
 * Background runnable that logs the consumer out. After loggedIn is true it tells the server if a
 * consumer exists, then clears the in-memory consumer, the server-side addresses and the saved
 * "consumer" preference. Finally it reloads countries and starts a users refresh whose result goes
 * to LogoutRefreshCallback.
 */
package app.consumer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import app.delivery.model.DeliveryAddress;
import app.util.Logger;
import app.web.request.WebsiteConnector;

public final class LogoutTask implements Runnable {

    public final ConsumerManager app;
    public final Context context;

    public LogoutTask(ConsumerManager app, Context context) {
        this.app = app;
        this.context = context;
    }

    @Override
    public final void run() {
        while (!app.loggedIn) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException error) {
                Log.e(ConsumerManager.class.getName(), "Unable to sleep: " + error.toString(), error);
            }
        }
        // Skipped when nobody is logged in; the local cleanup below still runs.
        if (app.consumer != null) {
            HashMap<String, String> params = Logger.newMap("cmd", "consumer_logout");
            params.put("username", app.consumer.username.trim());
            params.put("password", app.consumer.password.trim());
            params.put("os", "android");
            params.put("remote_notification_token", app.notificationToken);
            WebsiteConnector.getInstance().useCache = false;
            // The logout reply is discarded through NoOpCallback, so cleanup does not wait for or
            // depend on it.
            WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, NoOpCallback.INSTANCE);
        }
        app.consumer = null;
        if (app.addresses != null) {
            for (Iterator<DeliveryAddress> addresses = app.addresses.iterator(); addresses.hasNext(); ) {
                DeliveryAddress address = addresses.next();
                // Only addresses with a uid are removed; for example, a list of one saved address
                // with uid "a" and one without a uid keeps only the second.
                if (address.uid != null)
                    addresses.remove();
            }
        }
        SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("consumer");
        // apply writes the preference asynchronously, unlike the commit used after a password
        // change.
        editor.apply();
        LogoutRefreshCallback callback = LogoutRefreshCallback.INSTANCE;
        app.loadCountries(context);
        ConsumerUsersTask task = new ConsumerUsersTask(app, context, callback);
        new Thread(task).start();
    }
}
