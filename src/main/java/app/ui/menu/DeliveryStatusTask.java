package app.ui.menu;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Applies a delivery status result on the UI thread: a non-null message is an error shown in a
 * dialog, otherwise the row at index is redrawn.
 */
public final class DeliveryStatusTask implements Runnable
{
	public final MenuDeliveryActivity activity;
	public final String message;
	public final int index;

	public DeliveryStatusTask(MenuDeliveryActivity activity, String message, int index)
	{
		this.activity = activity;
		this.message = message;
		this.index = index;
	}

	@Override
	public final void run()
	{
		// Hide loading
		activity.loadingView.hide();

		// If any error
		if (message != null)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, null).show();

			// On success update item status
		else activity.adapter.notifyItemChanged(index);
	}
}
