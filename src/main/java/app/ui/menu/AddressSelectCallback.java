/*
 * Forwards a manager result to the UI thread as a MyAddressSaveRunnable. It passes both the
 * address given at construction and the result cast to DeliveryAddress.
 */
package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;
import app.delivery.model.DeliveryAddress;

/**
 * Callback passing the address result to the UI thread.
 */
public final class AddressSelectCallback implements BaseManager.ResultCallback
{
	public final MenuMyAddressesActivity activity;
	/**
	 * The address this callback was created for, sent to the UI task alongside the returned one.
	 */
	public final DeliveryAddress address;

	public AddressSelectCallback(MenuMyAddressesActivity activity, DeliveryAddress address)
	{
		this.activity = activity;
		this.address = address;
	}

	@Override
	public final void onResult(String message, Object result)
	{
		activity.runOnUiThread(new MyAddressSaveRunnable(activity, message, address, (DeliveryAddress) result));
	}
}
