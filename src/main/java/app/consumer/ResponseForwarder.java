/*
 * Reduces a web reply to a boolean that depends only on whether the connector reported an error;
 * the JSON body, even a null one, is ignored.
 */
package app.consumer;

import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONObject;

public final class ResponseForwarder
    implements WebsiteConnector.JsonCallback
{
    public final BaseManager.ResultCallback callback;
    public ResponseForwarder(final BaseManager.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        callback.onResult(errorMessage, errorMessage == null);
    }
}
