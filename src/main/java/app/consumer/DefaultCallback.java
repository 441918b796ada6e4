/*
 * Reply handler for requests whose only outcome is success or failure. It reports Boolean true
 * whenever the connector gave no error and a non-null JSON reply, without looking at the reply's
 * content.
 */
package app.consumer;

import android.content.Context;

import net.melronex.breakapp.R;

import org.json.JSONObject;

import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public class DefaultCallback implements WebsiteConnector.JsonCallback {

    public final BaseManager.ResultCallback callback;
    public final Context context;

    public DefaultCallback(ConsumerManager app, BaseManager.ResultCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onResult(String errorMessage, JSONObject json) {
        // A null reply with no error message is turned into the generic request-error message, so
        // failure always carries text.
        if (errorMessage != null || json == null)
            callback.onResult(errorMessage != null ? errorMessage : context.getString(R.string.connector_requestError), null);
        else
            callback.onResult(null, true);
    }
}
