/*
 * Parses the gateway reply into Restaurant objects, each paired with a Venue built from its
 * "user_page" object. An entry is kept only when both the restaurant and its venue parse. Errors
 * go to the caller with a null result.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.delivery.model.Restaurant;
import app.delivery.model.Venue;
import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;

public final class UserListHandler implements WebsiteConnector.JsonCallback
{
	public final ResultCallback callback;
	public final Context context;
	
	@Override
	public void onResult(String error, JSONObject result)
	{
		JSONObject root;
		JSONArray data;
		JSONObject item, details;
		
		ArrayList<Restaurant> users;			
				
		try {
			root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			// An empty "user" array produces an empty list with a null error.
			if (error == null && root != null && root.has("user") && root.get("user") instanceof JSONArray) {
				users = new ArrayList<Restaurant>();
				data = root.getJSONArray("user");
				for (int i = 0; i < data.length(); i++) {
					item = data.getJSONObject(i);
					Restaurant user = Restaurant.fromJson(item);
					if (user != null) {
						// An entry without a usable user_page object is dropped silently. For
						// example, an array of three users where one has user_page set to null
						// yields a list of two.
						if (item.has("user_page") && !item.isNull("user_page") && item.get("user_page") instanceof JSONObject) {
							details = item.getJSONObject("user_page");
							user.venue = Venue.fromJson(details);
							// A venue that fails to parse also drops the user, even though the
							// restaurant itself parsed.
							if (user.venue != null) users.add(user);
						}
					}
				}
				
				callback.onResult(null, users);
			}
			else {
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
			}
		} catch (JSONException e) {
			// A JSON exception on any element discards the whole list and reports only the
			// exception message.
			callback.onResult(e.getMessage(), null);
		}
	}
	
	public UserListHandler(ResultCallback callback, Context context)
	{
		this.callback = callback;
		this.context = context;
	}
}
