/*
 * Maps the chosen item of an order's action dialog to a confirmation dialog whose submit button
 * runs the matching listener. Options are positional. If the order's status is not "delivery", an
 * extra first option, delivery preparation, comes first, so the index is shifted down by one. The
 * remaining positions are 0 delivered, 1 directions to location and 2 rejected; any later position
 * shows nothing.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;
import app.delivery.model.Order;

/**
 * Click listener for single menu item options.
 */
public final class DeliveryActionClickListener implements DialogInterface.OnClickListener
{
	public final MenuDeliveryActivity activity;
	public final Order order;
	public final int index;
	public final String location;

	public DeliveryActionClickListener(MenuDeliveryActivity activity, Order order, int index, String location)
	{
		this.activity = activity;
		this.order = order;
		this.index = index;
		this.location = location;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Example: with status "prepared", which 2 becomes offset 1 and opens the directions
		// confirmation; with status "delivery" the same which 2 means rejected.
		int offset = which;

		// Notify of delivery preparation
		if (order.status.compareTo("delivery") != 0)
		{
			if (offset == 0)
			{
				new AlertDialog.Builder(activity).setTitle(R.string.app_name)
					.setMessage(R.string.deliveries_action_deliveryConfirm)
					.setPositiveButton(R.string.label_submit, new DeliveryConfirmListener(activity, order, index)).setNegativeButton(R.string.label_cancel, null).show();
				// Without this return, the delivered check below would also see offset 0 and open
				// a second dialog.
				return;
			}
			else offset--;
		}

		// If delivered
		if (offset == 0)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(R.string.deliveries_action_deliveredConfirm)
				.setPositiveButton(R.string.label_submit, new DeliveredConfirmListener(activity, order, index)).setNegativeButton(R.string.label_cancel, null).show();

			// If directions
		else if (offset == 1)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(R.string.deliveries_action_directionsConfirm)
				.setPositiveButton(R.string.label_submit, new NavigateOnClickListener(activity, location)).setNegativeButton(R.string.label_cancel, null).show();

			// If rejected
		else if (offset == 2)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(R.string.deliveries_action_rejectedConfirm)
				.setPositiveButton(R.string.label_submit, new DeliveryRejectClickListener(activity, order, index)).setNegativeButton(R.string.label_cancel, null).show();
	}
}
