package app.ui.menu;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Same handling as DeliveryStatusTask: error dialog, otherwise the row at index redrawn.
 */
public final class DeliveryStatusRetryTask implements Runnable
{
	public final MenuDeliveryActivity activity;
	public final String message;
	public final int index;

	public DeliveryStatusRetryTask(MenuDeliveryActivity activity, String message, int index)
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
