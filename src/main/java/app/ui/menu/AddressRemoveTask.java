/*
 * Applies an address removal result on the UI thread after hiding the loading view. A non-null
 * message is shown as an error dialog; otherwise the entry at index is removed and the list
 * redrawn.
 */
package app.ui.menu;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Task to handle removal of address.
 */
public final class AddressRemoveTask implements Runnable
{
	public final MenuMyAddressesActivity activity;
	public final String message;
	public final int index;

	public AddressRemoveTask(MenuMyAddressesActivity activity, String message, int index)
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

		// On success remove the item
		else
		{
			// index must still match the list position; remove(int) throws
			// IndexOutOfBoundsException if it is out of range.
			activity.addresses.remove(index);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
