package app.ui.menu;

import android.app.AlertDialog;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuWorkplacesActivity;

/**
 * Runnable task to refresh loaded workplaces list.
 */
public final class WorkplacesLoadTask implements Runnable
{
	public final MenuWorkplacesActivity activity;
	public final String message;
	public final ArrayList workplaces;

	public WorkplacesLoadTask(MenuWorkplacesActivity activity, String message, ArrayList workplaces)
	{
		this.activity = activity;
		this.message = message;
		this.workplaces = workplaces;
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
			activity.workplaces.clear();
			// Replaces the list contents in place; on error the old list is kept.
			activity.workplaces.addAll(workplaces);
		}

		// If single return immediately
		if (activity.workplaces.size() == 1)
		{
			// With exactly one workplace it is selected at index 0 and the screen closes without
			// showing the list; this also applies after an error if one old item remains.
			activity.onItemClick(null, 0);
			activity.finish();
		}

		// Refresh
		else activity.adapter.notifyDataSetChanged();
	}
}
