package app.ui.menu;

import android.app.AlertDialog;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuRechargesActivity;

/**
 * Runnable task to refresh loaded recharges list.
 */
public final class RechargesLoadTask implements Runnable
{
	public final MenuRechargesActivity activity;
	public final String message;
	public final ArrayList recharges;

	public RechargesLoadTask(MenuRechargesActivity activity, String message, ArrayList recharges)
	{
		this.activity = activity;
		this.message = message;
		this.recharges = recharges;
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
			activity.recharges.clear();
			// Contents swap in place; on error the previous recharges remain shown.
			activity.recharges.addAll(recharges);
		}

		// Refresh
		activity.adapter.notifyDataSetChanged();
	}
}
