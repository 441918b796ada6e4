/*
 * Parses the server's reply to an address create or update into a single DeliveryAddress and
 * passes it to the callback. A missing result or a missing "consumer_address" object is reported
 * as a request error. A non-null reply that fromJson cannot turn into an address is reported with
 * the connector_noJson message instead. A JSONException reports its own message.
 */
package app.consumer;

import android.content.Context;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.delivery.model.DeliveryAddress;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class AddressUpdateCallback implements WebsiteConnector.JsonCallback {

    public final BaseManager.ResultCallback callback;
    public final Context context;

    public AddressUpdateCallback(BaseManager.ResultCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(String errorMessage, JSONObject json) {
        try {
            JSONObject result = null;
            if (json != null && json.has("result") && !json.isNull("result"))
                result = json.getJSONObject("result");
            // The address must be a JSON object here, unlike the array expected by the load
            // callback; an array in this field falls through to the error branch.
            if (errorMessage == null && result != null && result.has("consumer_address") && result.get("consumer_address") instanceof JSONObject) {
                JSONObject address_obj = result.getJSONObject("consumer_address");
                DeliveryAddress address = DeliveryAddress.fromJson(address_obj);
                if (address != null)
                    callback.onResult(null, address);
                else
                    callback.onResult(context.getString(R.string.connector_noJson), null);
            } else {
                // When the server gave no message of its own, a generic localized message is used
                // so the callback never gets a null error alongside a null result.
                if (errorMessage == null)
                    errorMessage = context.getString(R.string.connector_requestError);
                callback.onResult(errorMessage, null);
            }
        } catch (JSONException error) {
            callback.onResult(error.getMessage(), null);
        }
    }
}
