/*
 * Parses the consumer_recharge array of a web reply into a list of Payment objects and passes it
 * to the callback, or passes an error message with a null value.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import app.delivery.model.Payment;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import net.melronex.breakapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConsumerRechargeHandler
    implements WebsiteConnector.JsonCallback
{
    public final BaseManager.ResultCallback callback;
    public final Context context;
    public ConsumerRechargeHandler(final BaseManager.ResultCallback callback, final Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        try {
            final ArrayList<Payment> list = new ArrayList<>();
            JSONObject json = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
            // The key must hold an array; any other type takes the error branch.
            if (errorMessage == null && json != null && json.has("consumer_recharge") && json.get("consumer_recharge") instanceof JSONArray) {
                final JSONArray arr = json.getJSONArray("consumer_recharge");
                for (int i = 0; i < arr.length(); ++i) {
                    // Entries that Payment.fromJson returns as null are skipped, so three entries
                    // with one rejected give a list of two. An element that is not an object
                    // throws and fails the whole reply.
                    final Payment recharge = Payment.fromJson(arr.getJSONObject(i));
                    if (recharge != null) {
                        list.add(recharge);
                    }
                }
                // An empty array still succeeds, with an empty list and a null error.
                callback.onResult(null, list);
            }
            else {
                callback.onResult(errorMessage == null ? context.getString(R.string.connector_requestError) : errorMessage, null);
            }
        }
        catch (JSONException e) {
            callback.onResult(e.getMessage(), null);
        }
    }
}
