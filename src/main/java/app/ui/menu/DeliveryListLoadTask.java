package app.ui.menu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;
import app.consumer.ConsumerManager;

/**
 * Runnable task to refresh loaded pending deliveries list.
 */
public final class DeliveryListLoadTask implements Runnable
{
	public final MenuDeliveryActivity activity;
	public final String message;
	public final ArrayList deliveries;

	public DeliveryListLoadTask(MenuDeliveryActivity activity, String message, ArrayList deliveries)
	{
		this.activity = activity;
		this.message = message;
		this.deliveries = deliveries;
	}

	@Override
	public void run()
	{
		// Hide loading
		activity.loadingView.hide();

		// If any error
		if (message != null)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, null).show();

			// On success update items data
		else
		{
			// Store all items
			activity.deliveries.clear();
			// Contents are replaced in place so the adapter, which holds the same list, sees the
			// new items.
			activity.deliveries.addAll(deliveries);

			// Check if user has preparation status and show start button
			if (ConsumerManager.getInstance().userDelivery.status.compareTo("prepared") == 0)
			{
				((Button)activity.findViewById(R.id.other)).setText(R.string.deliveries_start);
				// Only a "prepared" user delivery turns the extra button into a start-delivery
				// action; status must be non-null or compareTo throws.
				activity.findViewById(R.id.other).setOnClickListener(activity::startDelivery);
			}

			// Show button
			activity.findViewById(R.id.other).setVisibility(View.VISIBLE);
		}

		// Refresh
		activity.adapter.notifyDataSetChanged();
	}
}
