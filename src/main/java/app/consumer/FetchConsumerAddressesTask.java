/*
 * Runnable that posts a consumer_addresses command to gateway.php with the stored consumer's
 * credentials and hands the reply to AddressLoadCallback together with the shared state.
 */
package app.consumer;

import android.content.Context;

import app.image.BaseManager;
import app.util.Logger;
import app.web.request.WebsiteConnector;

import java.util.HashMap;

public final class FetchConsumerAddressesTask
    implements Runnable
{
    public final ConsumerManager state;
    public final Context context;
    public final BaseManager.ResultCallback callback;
    public FetchConsumerAddressesTask(final ConsumerManager state, final Context context, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final HashMap params = Logger.newParams(state, "cmd", "consumer_addresses");
        // With no consumer, username and password are sent as null rather than failing.
        params.put("username", state.consumer == null ? null : state.consumer.username);
        params.put("password", state.consumer == null ? null : state.consumer.password);
        // useCache is set on the shared connector instance, not on this request alone.
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new AddressLoadCallback(state, callback, context));
    }
}
