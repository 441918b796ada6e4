package app.ui.menu;

import android.app.AlertDialog;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuPreferredPlacesActivity;

/**
 * Runnable task to refresh loaded places.
 */
public final class PreferredPlacesLoadTask implements Runnable
{
	public final MenuPreferredPlacesActivity activity;
	public final String message;
	public final ArrayList places;

	public PreferredPlacesLoadTask(MenuPreferredPlacesActivity activity, String message, ArrayList places)
	{
		this.activity = activity;
		this.message = message;
		this.places = places;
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
			activity.places.clear();
			// Replaces the list contents in place; on error the old places stay and the list is
			// still refreshed.
			activity.places.addAll(places);
		}

		// Refresh
		activity.adapter.notifyDataSetChanged();
	}
}
