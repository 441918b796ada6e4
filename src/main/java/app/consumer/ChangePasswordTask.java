/*
 * Runnable that posts a consumer_password command to gateway.php with the current username and the
 * given password and value. The reply goes to PasswordChangeCallback, which also gets value,
 * context and the caller's callback.
 */
package app.consumer;

import android.content.Context;

import app.image.BaseManager;
import app.util.Logger;
import app.web.request.WebsiteConnector;

import java.util.HashMap;

public final class ChangePasswordTask
    implements Runnable
{
    public final ConsumerManager state;
    public final String password;
    public final String value;
    public final Context context;
    public final BaseManager.ResultCallback callback;
    public ChangePasswordTask(final ConsumerManager state, final String password, final String value, final Context context, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.password = password;
        this.value = value;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final HashMap params = Logger.newParams(state, "cmd", "consumer_password");
        // state.consumer must be set, since run reads its username without a null check.
        params.put("username", state.consumer.username);
        // Both pairs go through Logger.putPair, and useCache is switched off on the object it
        // returns.
        Logger.putPair(params, "password", password, "value", value).useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new PasswordChangeCallback(state, value, context, callback));
    }
}
