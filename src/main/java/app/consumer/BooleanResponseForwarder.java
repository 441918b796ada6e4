/*
 * Adapts a web reply into a boolean result: true only when the connector reported no error and
 * also delivered a non-null JSON body.
 */
package app.consumer;

import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONObject;

public final class BooleanResponseForwarder
    implements WebsiteConnector.JsonCallback
{
    public final BaseManager.ResultCallback callback;
    public BooleanResponseForwarder(final BaseManager.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        callback.onResult(errorMessage, errorMessage == null && result != null);
    }
}
