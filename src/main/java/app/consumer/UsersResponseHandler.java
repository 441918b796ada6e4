/*
 * Processes the main listing reply. It builds the Restaurant list, rebuilds destination categories
 * and zones in the shared ConsumerManager, then reconciles the stored consumer with what the
 * server returned. Zones reach their category through categoryIndex, so categories must be loaded
 * first. On success the new list becomes state.restaurants and goes to the callback; otherwise an
 * error message and null are reported.
 */
package app.consumer;

import android.content.Context;
import android.content.SharedPreferences;

import app.json.JsonUtils;
import app.delivery.model.Destination;
import app.delivery.model.DestinationGroup;
import app.delivery.model.Restaurant;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import java.util.ArrayList;
import java.util.Objects;

import net.melronex.breakapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsersResponseHandler
    implements WebsiteConnector.JsonCallback
{
    public final ConsumerManager state;
    public final Context context;
    public final BaseManager.ResultCallback callback;
    public UsersResponseHandler(final ConsumerManager state, final Context context, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(final String errorMessage, final JSONObject result) {
        Objects.requireNonNull(state);
        try {
            JSONObject json = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
            // Success needs no error and a "user" array; the category and destination arrays are
            // required further down.
            if (errorMessage == null && json != null && json.has("user") && json.get("user") instanceof JSONArray) {
                final ArrayList<Restaurant> users = new ArrayList<>();
                JSONArray arr = json.getJSONArray("user");
                for (int i = 0; i < arr.length(); ++i) {
                    // Entries that fromJson returns as null are dropped.
                    final Restaurant restaurant = Restaurant.fromJson((arr.getJSONObject(i)));
                    if (restaurant != null) {
                        users.add(restaurant);
                    }
                }
                // Categories are rebuilt from scratch. categoryIndex maps a category uid to its
                // position in destinationCategories.
                state.destinationCategories.clear();
                state.categoryIndex.clear();
                // getJSONArray throws if this array is missing. The catch below then reports an
                // error after destinationCategories was already cleared.
                arr = json.getJSONArray("destination_category");
                for (int i = 0; i < arr.length(); ++i) {
                    final DestinationGroup category = DestinationGroup.fromJson((arr.getJSONObject(i)));
                    if (category != null) {
                        state.destinationCategories.add(category);
                        // The stored index is the position just added, so after the third kept
                        // category it is 2. A repeated uid overwrites the map entry, so zones join
                        // the later category while both stay in the list.
                        state.categoryIndex.put(category.uid, state.destinationCategories.size() - 1);
                    }
                }
                // A fresh list replaces the old one instead of clearing it, so code still holding
                // the previous list keeps the old zones.
                state.zones = new ArrayList<>();
                arr = json.getJSONArray("destination");
                for (int i = 0; i < arr.length(); ++i) {
                    final Destination zone = Destination.fromJson((arr.getJSONObject(i)));
                    // Zones with no category id, or with an id missing from categoryIndex, are
                    // left out of both the category and state.zones.
                    if (zone != null && zone.destinationCategoryId != null) {
                        final Integer index = state.categoryIndex.get(zone.destinationCategoryId);
                        if (index != null) {
                            zone.category = state.destinationCategories.get(index);
                            zone.category.destinations.add(zone);
                            state.zones.add(zone);
                        }
                    }
                }
                // A consumer object with any non-null uid, even an empty one, takes this branch
                // before the emptiness test below. A stored consumer with an empty username
                // matches neither branch and is left as is.
                if (state.consumer != null && json.has("consumer") && !json.isNull("consumer") && JsonUtils.getString(json.getJSONObject("consumer"), "uid") != null) {
                    // Only the courier flag comes from the server. The updated consumer is then
                    // saved as JSON under "consumer" in the private "app" preferences, and commit
                    // writes synchronously.
                    state.consumer.courier = JsonUtils.getBoolean(json.getJSONObject("consumer"), "is_courier", false);
                    final SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
                    editor.putString("consumer", state.consumer.toJson().toString());
                    editor.commit();
                }
                else if (state.consumer != null && state.consumer.username != null && !state.consumer.username.isEmpty() && (!json.has("consumer") || json.isNull("consumer") || JsonUtils.getString(json.getJSONObject("consumer"), "uid") == null || JsonUtils.getString(json.getJSONObject("consumer"), "uid").isEmpty())) {
                    // the stored consumer is no longer known to the server
                    state.consumer = null;
                    // Countries are reloaded here, and LogoutTask runs on its own thread, so this
                    // callback does not wait for the logout.
                    state.loadCountries(context);
                    new Thread(new LogoutTask(state, context)).start();
                }
                // restaurants is set after all the state above, and the callback receives this
                // same list instance.
                state.restaurants = users;
                callback.onResult(null, users);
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
