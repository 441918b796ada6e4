/*
 * Handles the reply to a password change. The returned consumer profile is paired with the new
 * password. If the server requires verification, the consumer is logged out locally and the
 * verification message is reported. Otherwise the profile becomes app.consumer, is saved to
 * preferences and a users refresh is started. ConsumerCallback then delivers the profile to the
 * caller.
 */
package app.consumer;

import android.content.Context;
import android.content.SharedPreferences;

import net.melronex.breakapp.R;

import app.delivery.model.UserProfile;
import app.json.JsonUtils;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordChangeCallback implements WebsiteConnector.JsonCallback {

    public final ConsumerManager app;
    public final String password;
    public final Context context;
    public final BaseManager.ResultCallback callback;

    public PasswordChangeCallback(ConsumerManager app, String password, Context context, BaseManager.ResultCallback callback) {
        this.app = app;
        this.password = password;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(String errorMessage, JSONObject json) {
        try {
            JSONObject result = null;
            if (json != null && json.has("result") && !json.isNull("result"))
                result = json.getJSONObject("result");

            if (errorMessage == null && result != null && result.has("consumer") && result.get("consumer") instanceof JSONObject) {
                UserProfile details = UserProfile.fromJson(result.getJSONObject("consumer"));
                // The password is kept from the request because the profile parsed from the reply
                // is stored with it and later used for requests.
                if (details != null)
                    details.password = password;
                // The verification check comes before the null check, so this branch can report a
                // null details object.
                if (result.has("verification_required") && JsonUtils.getBoolean(result, "verification_required", false)) {
                    app.consumer = null;
                    SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("consumer");
                    // commit writes synchronously on this thread before the callback runs.
                    editor.commit();
                    // The verification message is passed as the error, with the profile as the
                    // result.
                    callback.onResult(context.getString(R.string.consumer_verificationRequired), details);
                } else if (details == null) {
                    callback.onResult(context.getString(R.string.connector_requestError), null);
                } else {
                    app.consumer = details;
                    SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("consumer", details.toJson().toString());
                    editor.commit();
                    // The callback only fires after the users refresh and receives details, not
                    // the refresh's result.
                    ConsumerCallback usersCallback = new ConsumerCallback(callback, details);
                    app.loadCountries(context);
                    new Thread(new ConsumerUsersTask(app, context, usersCallback)).start();
                    return;
                }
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
