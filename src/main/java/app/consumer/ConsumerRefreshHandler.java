/*
 * Handles the gateway's reply when an existing consumer account is refreshed. The profile in
 * result.consumer gets the password supplied at construction. Then either a verification message
 * is reported, or a request error is reported, or the profile is stored on the manager and in the
 * "app" preferences. On that last path a background user-list fetch is started, which answers
 * through ConsumerResponseCallback. JSON parse failures reach the caller with the exception
 * message.
 */
package app.consumer;

import android.content.Context;
import android.content.SharedPreferences;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.delivery.model.UserProfile;
import app.json.JsonUtils;
import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;

public final class ConsumerRefreshHandler implements WebsiteConnector.JsonCallback
{
	public final ConsumerManager app;
	public final String password;
	public final ResultCallback callback;
	public final Context context;
	
	@Override
	public void onResult(String error, JSONObject result)
	{
		JSONObject root;
		UserProfile user;
		
		try {
			// A missing reply, a missing "result" key or a JSON null there makes root null and
			// leads to the generic error branch.
			root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			if (error == null && root != null && root.has("consumer") && root.get("consumer") instanceof JSONObject) {
				user = UserProfile.fromJson(root.getJSONObject("consumer"));
				// The password comes from the constructor rather than from app.consumer, so this
				// handler does not depend on the manager's current consumer.
				if (user != null) {
					// copy password entered by user
					user.password = password;
				}				
				
				// Unlike the login reply, a verification request here leaves the saved account and
				// app.consumer untouched; the caller only receives the message and the profile.
				if (root.has("verification_required") && JsonUtils.getBoolean(root, "verification_required", false)) {
					callback.onResult(context.getString(R.string.consumer_verificationRequired), user);
				}
				else if (user == null) {
					callback.onResult(context.getString(R.string.connector_requestError), null);
				}
				else {
					// The manager's consumer is replaced first, so the user-list task started
					// below sends the refreshed credentials.
					app.consumer = user;
										
					// store consumer information on app
					SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
					editor.putString("consumer", user.toJson().toString());
					editor.commit();				
					
					// fetch additional data
					ResultCallback accountCallback = new ConsumerResponseCallback(callback, user);
					// The caller is not answered directly on success; its callback travels inside
					// accountCallback to the user-list task.
					app.loadCountries(context);					
					new Thread(new ConsumerUsersTask(app, context, accountCallback)).start();
				}				
			}
			else {
				// The connector's own error string is preferred, with the generic request-error
				// string used when it is null.
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
			}
		} catch (JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}
	
	public ConsumerRefreshHandler(ConsumerManager app, String password, ResultCallback callback, Context context)
	{
		this.app = app;
		this.password = password;
		this.callback = callback;
		this.context = context;
	}
}
