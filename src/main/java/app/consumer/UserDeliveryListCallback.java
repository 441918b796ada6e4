/*
 * Parses a list of delivery days from result.user_delivery, skipping entries that
 * DaySummary.fromJson cannot read. The caller gets (null, list) or an error with a null result.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import app.delivery.model.DaySummary;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserDeliveryListCallback implements WebsiteConnector.JsonCallback {
	public final BaseManager.ResultCallback callback;
	public final Context context;

	@Override
	public final void onResult(String error, JSONObject result) {
		try {
			// A null reply, a missing result key and a JSON null result each give a null root,
			// which the check below turns into an error.
			JSONObject root = result == null || !result.has("result") || result.isNull("result") ? null : result.getJSONObject("result");
			if(error != null || root == null || !root.has("user_delivery") || !(root.get("user_delivery") instanceof JSONArray)) {
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
				return;
			}
			ArrayList<DaySummary> deliveryList = new ArrayList<DaySummary>();
			JSONArray deliveries = root.getJSONArray("user_delivery");
			// An element that is not a JSON object makes getJSONObject throw, ending the whole
			// parse with the exception message instead of skipping that element.
			for(int i = 0; i < deliveries.length(); i++) {
				DaySummary userDelivery = DaySummary.fromJson(deliveries.getJSONObject(i));
				if(userDelivery != null) {
					deliveryList.add(userDelivery);
				}
			}
			callback.onResult(null, deliveryList);
		} catch(JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}

	public UserDeliveryListCallback(BaseManager.ResultCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
}
