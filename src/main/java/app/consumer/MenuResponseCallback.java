/*
 * Handles a venue page reply. It first checks that a logged-in consumer is still known to the
 * server, then rebuilds the Restaurant's venue and menu and replaces appState.addresses with the
 * returned addresses, linking each address to a loaded zone. If any address names a zone that is
 * not loaded, zones are reloaded and ConsumerUsersTask runs with an AddressMatchCallback, which
 * relinks the addresses and answers the caller. Otherwise the caller is answered at once with the
 * error and the Restaurant.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.MenuCategory;
import app.delivery.model.MenuItem;
import app.delivery.model.Restaurant;
import app.delivery.model.UserProfile;
import app.delivery.model.Venue;
import app.json.JsonUtils;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuResponseCallback implements WebsiteConnector.JsonCallback {
	public final ConsumerManager appState;
	public final Context context;
	public final BaseManager.ResultCallback callback;
	public final Restaurant user;

	@Override
	public final void onResult(String error, JSONObject result) {
		try {
			JSONObject root = result != null && result.has("result") && !result.isNull("result") ? result.getJSONObject("result") : null;
			UserProfile consumer = appState.consumer;
			if(consumer != null) {
				String username = consumer.username;
				// A logged-in consumer missing from the response means the session is no longer valid
				if(root != null && username != null && !username.isEmpty() && (!root.has("consumer") || root.isNull("consumer")
						|| JsonUtils.getString(root.getJSONObject("consumer"), "uid") == null
						|| JsonUtils.getString(root.getJSONObject("consumer"), "uid").isEmpty())) {
					// The session is dropped locally, countries are reloaded and logout runs on
					// its own thread, while parsing of this reply continues below.
					appState.consumer = null;
					appState.loadCountries(context);
					new Thread(new LogoutTask(appState, context)).start();
				}
			}
			// Set when a loaded address has a destinationId that matches no zone in
			// appState.zones.
			boolean missingDestination = false;
			// All three nodes must have the right JSON types, otherwise nothing on the Restaurant
			// or on appState.addresses is replaced.
			if(error == null && root != null && root.has("user_page") && root.get("user_page") instanceof JSONObject
					&& root.has("menu_category") && root.get("menu_category") instanceof JSONArray
					&& root.has("menu_item") && root.get("menu_item") instanceof JSONArray) {
				user.venue = Venue.fromJson(root.getJSONObject("user_page"));
				// Maps a category uid to its position in user.menuCategories, so each item is attached
				// in one lookup.
				HashMap<Object, Integer> categoryIndex = new HashMap<Object, Integer>();
				user.menuCategories = new ArrayList<MenuCategory>();
				JSONArray categories = root.getJSONArray("menu_category");
				for(int i = 0; i < categories.length(); i++) {
					MenuCategory category = MenuCategory.fromJson(categories.getJSONObject(i));
					if(category != null) {
						// The index records the position before the add; a later category with the
						// same uid overwrites the entry, so its items go to that later category.
						categoryIndex.put(category.uid, user.menuCategories.size());
						user.menuCategories.add(category);
					}
				}
				JSONArray items = root.getJSONArray("menu_item");
				for(int i = 0; i < items.length(); i++) {
					MenuItem item = MenuItem.fromJson(items.getJSONObject(i));
					// Items that fromJson cannot read, or whose menuCategoryId matches no parsed
					// category, are dropped.
					if(item != null && categoryIndex.containsKey(item.menuCategoryId)) {
						user.menuCategories.get(categoryIndex.get(item.menuCategoryId)).items.add(item);
					}
				}
				ArrayList<DeliveryAddress> addresses = new ArrayList<DeliveryAddress>();
				// A missing or non-array consumer_address node leaves the list empty, and
				// appState.addresses is still replaced by it.
				if(root.has("consumer_address") && root.get("consumer_address") instanceof JSONArray) {
					JSONArray addressNodes = root.getJSONArray("consumer_address");
					for(int i = 0; i < addressNodes.length(); i++) {
						DeliveryAddress address = DeliveryAddress.fromJson(addressNodes.getJSONObject(i));
						if(address != null) {
							addresses.add(address);
							String destinationId = address.destinationId;
							if(destinationId != null && !destinationId.isEmpty()) {
								for(Destination zone : appState.zones) {
									if(zone.uid.compareTo(address.destinationId) == 0) {
										address.destination = zone;
										break;
									}
								}
								// Example: destinationId "7" with no zone of uid "7" loaded leaves
								// destination null and sets the flag, which takes the zone reload
								// path below.
								if(address.destination == null) {
									missingDestination = true;
								}
							}
						}
					}
				}
				// Addresses not yet stored on the server are kept in front of the loaded ones
				ArrayList<DeliveryAddress> pending = new ArrayList<DeliveryAddress>();
				ArrayList<DeliveryAddress> previous = appState.addresses;
				if(previous != null && previous.size() > 0) {
					for(DeliveryAddress address : appState.addresses) {
						// Only local entries with a null uid survive; every address that has a uid
						// is replaced by what the reply holds.
						if(address != null && address.uid == null) {
							pending.add(address);
						}
					}
				}
				appState.addresses = addresses;
				// Example: two pending local addresses and three from the reply give a list of
				// five, with the pending ones at indexes 0 and 1.
				addresses.addAll(0, pending);
			}
			if(missingDestination) {
				AddressMatchCallback matchCallback = new AddressMatchCallback(appState, callback, user);
				appState.loadCountries(context);
				// AddressMatchCallback answers the caller with the error it receives itself, not
				// with this reply's error.
				new Thread(new ConsumerUsersTask(appState, context, matchCallback)).start();
			} else {
				callback.onResult(error, user);
			}
		} catch(JSONException e) {
			callback.onResult(e.getMessage(), null);
		}
	}

	public MenuResponseCallback(ConsumerManager appState, Context context, Restaurant user, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.context = context;
		this.user = user;
		this.callback = callback;
	}
}
