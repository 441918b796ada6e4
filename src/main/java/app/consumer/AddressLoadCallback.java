/*
 * Turns a server reply into a list of the consumer's delivery addresses and passes it to the
 * caller's callback. Each address whose destination id matches an entry in app.zones gets that
 * destination attached. If any id has no match, the zones are refreshed with loadCountries plus a
 * users request on a new thread, and AddressMatchCallback2 runs the matching again before
 * reporting. Every path, including a JSONException, ends in exactly one callback.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressLoadCallback implements WebsiteConnector.JsonCallback {

    public final ConsumerManager app;
    public final BaseManager.ResultCallback callback;
    public final Context context;

    public AddressLoadCallback(ConsumerManager app, BaseManager.ResultCallback callback, Context context) {
        this.app = app;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(String errorMessage, JSONObject json) {
        try {
            ArrayList<DeliveryAddress> results = new ArrayList<>();
            JSONObject result = null;
            // The "result" object is only read when present and not JSON null, so a null reply or
            // a missing key leaves result null and is reported as a request error below.
            if (json != null && json.has("result") && !json.isNull("result"))
                result = json.getJSONObject("result");
            boolean fetchZones = false;
            // A "consumer_address" that is missing or is not an array counts as a failure even
            // when the server sent no error; an empty array succeeds with an empty list.
            if (errorMessage == null && result != null && result.has("consumer_address") && result.get("consumer_address") instanceof JSONArray) {
                JSONArray address_list = result.getJSONArray("consumer_address");
                for (int i = 0; i < address_list.length(); i++) {
                    // Entries that fromJson turns into null are skipped silently rather than
                    // failing the whole list.
                    DeliveryAddress address = DeliveryAddress.fromJson(address_list.getJSONObject(i));
                    if (address != null) {
                        results.add(address);
                        if (address.destinationId != null && !address.destinationId.isEmpty()) {
                            for (Destination destination : app.zones) {
                                // compareTo returning 0 is plain string equality, and the first
                                // matching zone wins.
                                if (destination.uid.compareTo(address.destinationId) == 0) {
                                    address.destination = destination;
                                    break;
                                }
                            }
                            // One unmatched id among many is enough to trigger a single refresh
                            // for the whole list; unmatched addresses stay in results with a null
                            // destination.
                            if (address.destination == null)
                                fetchZones = true;
                        }
                    }
                }
            } else {
                if (errorMessage == null)
                    errorMessage = context.getString(R.string.connector_requestError);
                callback.onResult(errorMessage, null);
                return;
            }

            if (fetchZones) {
                // Some addresses reference zones not loaded yet: refresh, then match again
                BaseManager.ResultCallback matchCallback = new AddressMatchCallback2(app, results, callback);
                // The results list is handed over unfinished and is completed by
                // AddressMatchCallback2 once the users request answers.
                app.loadCountries(context);
                new Thread(new ConsumerUsersTask(app, context, matchCallback)).start();
            } else
                callback.onResult(errorMessage, results);
        } catch (JSONException error) {
            callback.onResult(error.getMessage(), null);
        }
    }
}
