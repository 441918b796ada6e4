/*
 * Turns a gateway reply into one DeliveryAddress. It expects result.consumer_address to be a JSON
 * object, parses it with DeliveryAddress.fromJson, and reports either (null, address) or an error
 * string with a null result.
 */
package app.consumer;

import android.content.Context;

import net.melronex.breakapp.R;

import app.delivery.model.DeliveryAddress;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsumerAddressCallback implements WebsiteConnector.JsonCallback {
	public final BaseManager.ResultCallback callback;
	public final Context context;

	@Override
	public final void onResult(String error, JSONObject result) {
		try {
			JSONObject root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			if(error != null || root == null || !root.has("consumer_address") || !(root.get("consumer_address") instanceof JSONObject)) {
				// A transport error is passed on unchanged; otherwise a missing or wrongly typed
				// node gives the generic request-error string.
				callback.onResult(error != null ? error : context.getString(R.string.connector_requestError), null);
				return;
			}
			DeliveryAddress address = DeliveryAddress.fromJson(root.getJSONObject("consumer_address"));
			// A null from fromJson means the object could not be read, and this is reported with
			// the no-JSON string.
			if(address == null) {
				callback.onResult(context.getString(R.string.connector_noJson), null);
			} else {
				callback.onResult(null, address);
			}
		} catch(JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}

	public ConsumerAddressCallback(BaseManager.ResultCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
}
