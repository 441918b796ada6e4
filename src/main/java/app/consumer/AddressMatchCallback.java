/*
 * Runs once zones have been reloaded. It links each stored address that has a non-empty
 * destinationId to the zone in appState.zones with the same uid, then answers the caller with the
 * Restaurant it carries and the error it was given.
 */
package app.consumer;

import java.util.ArrayList;

import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.Restaurant;
import app.image.BaseManager;

public final class AddressMatchCallback implements BaseManager.ResultCallback {
	public final ConsumerManager appState;
	public final BaseManager.ResultCallback callback;
	public final Restaurant user;

	@Override
	public final void onResult(String error, Object result) {
		@SuppressWarnings("unchecked")
		ArrayList<Destination> gotZones = (ArrayList<Destination>)result;
		for(DeliveryAddress address : appState.addresses) {
			if(address.destinationId != null && !address.destinationId.isEmpty()) {
				for(Destination zone : appState.zones) {
					// Matching is by exact uid and the first equal zone wins; an address with no
					// match keeps the destination it already had.
					if(zone.uid.compareTo(address.destinationId) == 0) {
						address.destination = zone;
						break;
					}
				}
			}
		}
		callback.onResult(error, user);
	}

	public AddressMatchCallback(ConsumerManager appState, BaseManager.ResultCallback callback, Restaurant user) {
		this.appState = appState;
		this.callback = callback;
		this.user = user;
	}
}
