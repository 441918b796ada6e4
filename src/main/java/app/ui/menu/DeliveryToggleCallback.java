/*
 * Passes a delivery toggle result to the UI thread as a DeliveryStatusRetryTask, which hides
 * loading and shows the error or redraws the row at index.
 */
package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class DeliveryToggleCallback implements BaseManager.ResultCallback
{
	public final MenuDeliveryActivity activity;
	public final int index;

	public DeliveryToggleCallback(MenuDeliveryActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onResult(String message, Object value)
	{
		// The result value is ignored; only the message and the row index are used.
		activity.runOnUiThread(new DeliveryStatusRetryTask(activity, message, index));
	}
}
