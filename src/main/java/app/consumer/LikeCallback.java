/*
 * Handles the reply to a like or unlike request for a restaurant. It stores the server's final
 * like state on the restaurant's venue and reports it as a Boolean.
 */
package app.consumer;

import android.content.Context;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.delivery.model.Restaurant;
import app.json.JsonUtils;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class LikeCallback implements WebsiteConnector.JsonCallback {

    public final Restaurant user;
    public final BaseManager.ResultCallback callback;
    public final Context context;

    public LikeCallback(Restaurant user, BaseManager.ResultCallback callback, Context context) {
        this.user = user;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(String errorMessage, JSONObject json) {
        try {
            JSONObject result = null;
            if (json != null && json.has("result") && !json.isNull("result"))
                result = json.getJSONObject("result");
            // A "consumer_like" that is present but JSON null counts as a failure, not as false.
            if (errorMessage == null && result != null && result.has("consumer_like") && !result.isNull("consumer_like")) {
                // The default of false only applies if getBoolean cannot read a value, because
                // presence and non-null were already checked.
                boolean like = JsonUtils.getBoolean(result, "consumer_like", false);
                // The venue is updated before the callback, so code reading user.venue inside the
                // callback already sees the new state.
                user.venue.liked = like;
                callback.onResult(null, like);
            } else {
                if (errorMessage == null)
                    errorMessage = context.getString(R.string.connector_requestError);
                callback.onResult(errorMessage, null);
            }
        } catch (JSONException error) {
            callback.onResult(error.getMessage(), null);
        }
    }
}
