/*
 * Builds a list of Restaurant entries from result.user, each with its venue parsed from the
 * entry's own user_page object. Entries that fail to parse, or that lack a readable user_page, are
 * left out. The caller gets (null, list), which may be empty, or an error with a null result.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import app.delivery.model.Restaurant;
import app.delivery.model.Venue;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserListCallback implements WebsiteConnector.JsonCallback {
	public final BaseManager.ResultCallback callback;
	public final Context context;

	@Override
	public final void onResult(String error, JSONObject result) {
		try {
			JSONObject root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			// A transport error wins over a malformed body; a body without a user array gives the
			// generic request-error string.
			if(error != null || root == null || !root.has("user") || !(root.get("user") instanceof JSONArray)) {
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
				return;
			}
			ArrayList<Restaurant> userList = new ArrayList<Restaurant>();
			JSONArray users = root.getJSONArray("user");
			for(int i = 0; i < users.length(); i++) {
				// A non-object element throws JSONException, so one bad entry fails the whole list
				// rather than being skipped.
				JSONObject userNode = users.getJSONObject(i);
				Restaurant user = Restaurant.fromJson(userNode);
				// The assignment inside the condition sets the venue, and the entry is kept
				// only when that venue is non-null.
				if(user != null && userNode.has("user_page") && !userNode.isNull("user_page") && userNode.get("user_page") instanceof JSONObject && (user.venue = Venue.fromJson(userNode.getJSONObject("user_page"))) != null) {
					userList.add(user);
				}
			}
			callback.onResult(null, userList);
		} catch(JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}

	public UserListCallback(BaseManager.ResultCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
}
