/*
 * Handles the gateway's reply to a consumer login. It reads result.consumer into a UserProfile and
 * then takes one of three paths. If the server asks for verification, the saved account is wiped.
 * If the profile cannot be parsed, a request error is reported. Otherwise the profile is stored on
 * the manager and in the "app" preferences, and a background user-list fetch starts that reports
 * the profile through ConsumerCallback2. Any failure, including a JSON parse error, reaches the
 * caller's callback with a message.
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

public final class ConsumerLoginHandler implements WebsiteConnector.JsonCallback
{
	public final ConsumerManager app;
	public final Context context;
	public final ResultCallback callback;
	
	@Override
	public void onResult(String error, JSONObject result)
	{		
		JSONObject root;
		UserProfile user;
		
		try {
			// root is null when the reply is missing, has no "result" key or holds JSON null
			// there, which sends control to the generic error branch.
			root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			if (error == null && root != null && root.has("consumer") && root.get("consumer") instanceof JSONObject) {				
				user = UserProfile.fromJson(root.getJSONObject("consumer"));
				// The password is taken from app.consumer, so the manager must still hold the
				// credentials used for this login when the reply arrives.
				if (user != null) {
					// copy password entered by user
					user.password = app.consumer.password;
				}				
				
				// Verification is checked before the null-profile case, so a verification reply is
				// reported even when user could not be parsed.
				if (root.has("verification_required") && JsonUtils.getBoolean(root, "verification_required", false)) {
					// clear account information
					app.consumer = null;
					SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
					editor.remove("consumer");
					editor.commit();					
					
					// The caller receives the verification message as its error, along with the
					// parsed profile, which may be null.
					callback.onResult(context.getString(R.string.consumer_verificationRequired), user);
				}
				else if (user == null) {
					callback.onResult(context.getString(R.string.connector_requestError), null);
				}
				else {
					// Replacing the manager's consumer before saving means later requests send
					// these credentials.
					app.consumer = user;
					
					// store consumer information on app
					SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
					editor.putString("consumer", user.toJson().toString());
					editor.commit();
					
					// fetch additional data
					ResultCallback accountCallback = new ConsumerCallback2(callback, user);
					// On this path the caller's callback is not invoked here; it is handed to the
					// user-list task through accountCallback.
					app.loadCountries(context);					
					new Thread(new ConsumerUsersTask(app, context, accountCallback)).start();					
				}				
			}
			else {
				// A connector error takes precedence over the generic request-error string.
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
			}
		} catch (JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}
	
	public ConsumerLoginHandler(ConsumerManager app, Context context, ResultCallback callback)
	{
		this.app = app;
		this.context = context;
		this.callback = callback;
	}
}
