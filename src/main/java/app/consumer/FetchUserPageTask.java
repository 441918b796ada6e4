/*
 * Runnable that asks gateway.php for the user_page of one Restaurant, identified by its uid. It
 * passes the reply to MenuResponseCallback together with the state, context and that same
 * Restaurant.
 */
package app.consumer;

import android.content.Context;

import app.delivery.model.Restaurant;
import app.image.BaseManager;
import app.util.Logger;
import app.web.request.WebsiteConnector;

import java.util.HashMap;

public final class FetchUserPageTask
    implements Runnable
{
    public final ConsumerManager state;
    public final Restaurant user;
    public final Context context;
    public final BaseManager.ResultCallback callback;
    public FetchUserPageTask(final ConsumerManager state, final Restaurant user, final Context context, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.user = user;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final HashMap params = Logger.newParams(state, "cmd", "user_page");
        // Credentials may be null when no consumer is set, but user must be non-null since its uid
        // is read directly.
        params.put("username", state.consumer == null ? null : state.consumer.username);
        params.put("password", state.consumer == null ? null : state.consumer.password);
        params.put("uid", user.uid);
        // As in the other fetch tasks, useCache is cleared on the shared connector instance.
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new MenuResponseCallback(state, context, user, callback));
    }
}
