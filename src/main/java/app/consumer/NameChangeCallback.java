/*
 * Processes the reply to a consumer profile update. A readable returned consumer replaces
 * appState.consumer and the "consumer" entry in the "app" preferences. When verification is
 * flagged, both are cleared instead. On success the caller is not answered here: zones are
 * reloaded through ConsumerUsersTask, and ConsumerForwarder passes the new profile on afterwards.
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

/**
 * Handles the name change response, stores the returned consumer, and loads zones before reporting
 * success.
 */
public final class NameChangeCallback implements WebsiteConnector.JsonCallback {
	public final ConsumerManager appState;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void onResult(String error, JSONObject result) {
		try {
			JSONObject root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			if(error == null && root != null && root.has("consumer") && root.get("consumer") instanceof JSONObject) {
				UserProfile consumer = UserProfile.fromJson(root.getJSONObject("consumer"));
				if(consumer != null) {
					// The server does not return the password, keep the one in use
					consumer.password = appState.consumer.password;
				}
				// This branch is tested before the null check, so it also runs when the returned
				// consumer could not be read, and the caller then gets the verification message
				// with a possibly null profile.
				if(root.has("verification_required") && JsonUtils.getBoolean(root, "verification_required", false)) {
					appState.consumer = null;
					SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
					editor.remove("consumer");
					editor.commit();
					callback.onResult(context.getString(R.string.consumer_verificationRequired), consumer);
				} else if(consumer == null) {
					callback.onResult(context.getString(R.string.connector_requestError), null);
				} else {
					appState.consumer = consumer;
					SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
					// commit writes synchronously, so the stored profile is saved before the zone
					// load starts.
					editor.putString("consumer", consumer.toJson().toString());
					editor.commit();
					ConsumerForwarder forwardCallback = new ConsumerForwarder(callback, consumer);
					appState.loadCountries(context);
					// The caller is only answered after the zones load, through
					// ConsumerForwarder.
					new Thread(new ConsumerUsersTask(appState, context, forwardCallback)).start();
				}
			} else {
				// A transport error is passed on as is; a missing or non-object consumer node
				// gives the generic request-error string.
				callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
			}
		} catch(JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}

	public NameChangeCallback(ConsumerManager appState, Context context, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.context = context;
		this.callback = callback;
	}
}
