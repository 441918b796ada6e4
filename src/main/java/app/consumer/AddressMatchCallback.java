package app.consumer;

import java.util.ArrayList;

import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.Restaurant;
import app.image.BaseManager;

/**
 * Runs after the zones are reloaded and links each stored address to its zone by uid.
 */
public final class AddressMatchCallback implements BaseManager.ResultCallback {
	public final ConsumerManager appState;
	public final BaseManager.ResultCallback callback;
	public final Restaurant user;

	@Override
	public final void onResult(String error, Object o) {
		@SuppressWarnings("unchecked")
		ArrayList<Destination> gotZones = (ArrayList<Destination>)o;
		for(DeliveryAddress a : appState.addresses) {
			if(a.destinationId != null && !a.destinationId.isEmpty()) {
				for(Destination z : appState.zones) {
					// An address whose zone is still missing keeps its current destination.
					if(z.uid.compareTo(a.destinationId) == 0) {
						a.destination = z;
						break;
					}
				}
			}
		}
		// The zone-load error is passed on together with the Restaurant.
		callback.onResult(error, user);
	}

	public AddressMatchCallback(ConsumerManager appState, BaseManager.ResultCallback callback, Restaurant user) {
		this.appState = appState;
		this.callback = callback;
		this.user = user;
	}
}
