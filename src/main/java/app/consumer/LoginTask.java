/*
 * Background runnable that logs a consumer in once the manager's loggedIn flag becomes true. It
 * sends trimmed credentials, the os name and the notification token. ConsumerRefreshHandler
 * handles the reply.
 */
package app.consumer;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class LoginTask implements Runnable {

    public final ConsumerManager app;
    public final String username;
    public final String password;
    public final Context context;
    public final BaseManager.ResultCallback callback;

    public LoginTask(ConsumerManager app, String username, String password, Context context, BaseManager.ResultCallback callback) {
        this.app = app;
        this.username = username;
        this.password = password;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Polls every 500 ms with no time limit, so the request is only sent after loggedIn turns
        // true somewhere else.
        while (!app.loggedIn) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException error) {
                Log.e(ConsumerManager.class.getName(), "Unable to sleep: " + error.toString(), error);
                // The interrupt flag is restored and the task ends without sending and without
                // calling the callback.
                Thread.currentThread().interrupt();
                return;
            }
        }
        HashMap<String, String> params = Logger.newMap("cmd", "consumer_login");
        // username and password must be non-null, or trim throws.
        params.put("username", username.trim());
        params.put("password", password.trim());
        params.put("os", "android");
        params.put("remote_notification_token", app.notificationToken);
        WebsiteConnector.getInstance().useCache = false;
        // The handler receives the password exactly as given, not the trimmed copy.
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new ConsumerRefreshHandler(app, password, callback, context));
    }
}
