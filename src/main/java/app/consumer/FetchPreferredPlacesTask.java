/*
 * Runnable that requests the consumer's preferred places from gateway.php and lets UserListHandler
 * parse the reply for the caller; unlike the address fetch, that handler gets no ConsumerManager.
 */
package app.consumer;

import android.content.Context;

import app.image.BaseManager;
import app.util.Logger;
import app.web.request.WebsiteConnector;

import java.util.HashMap;

public final class FetchPreferredPlacesTask
    implements Runnable
{
    public final ConsumerManager state;
    public final Context context;
    public final BaseManager.ResultCallback callback;
    public FetchPreferredPlacesTask(final ConsumerManager state, final Context context, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final HashMap params = Logger.newParams(state, "cmd", "consumer_preferred_places");
        // A missing consumer sends null credentials instead of throwing.
        params.put("username", state.consumer == null ? null : state.consumer.username);
        params.put("password", state.consumer == null ? null : state.consumer.password);
        // Caching is turned off on the singleton connector before the send.
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new UserListHandler(callback, context));
    }
}
