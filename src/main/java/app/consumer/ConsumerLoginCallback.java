/*
 * Turns a login reply into a UserProfile: it reads result.consumer, builds the profile, attaches
 * the password the caller logged in with, and reports either the profile or an error string
 * through the callback.
 */
package app.consumer;

import android.content.Context;

import app.delivery.model.UserProfile;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsumerLoginCallback
    implements WebsiteConnector.JsonCallback
{
    public final String password;
    public final BaseManager.ResultCallback callback;
    public final Context context;
    public ConsumerLoginCallback(final String password, final BaseManager.ResultCallback callback, final Context context) {
        this.password = password;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        try {
            // A missing or JSON-null "result" key gives null here, which falls through to the
            // error branch, as does a "consumer" value that is not an object.
            JSONObject json = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
            if (errorMessage == null && json != null && json.has("consumer") && json.get("consumer") instanceof JSONObject) {
                final UserProfile profile = UserProfile.fromJson((json.getJSONObject("consumer")));
                if (profile != null) {
                    // Applied only when parsing succeeded. A null profile is reported as a request
                    // error.
                    profile.password = password;
                }
                callback.onResult(profile == null ? context.getString(R.string.connector_requestError) : null, profile);
            }
            else {
                // The connector's own message wins; the generic request-error string is used only
                // when there was no message but the body lacked a consumer object.
                callback.onResult(errorMessage == null ? context.getString(R.string.connector_requestError) : errorMessage, null);
            }
        }
        catch (JSONException e) {
            // Parse failures are reported with the exception message and a null profile.
            callback.onResult(e.getMessage(), null);
        }
    }
}
