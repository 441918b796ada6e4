/*
 * Flips the addresses screen's shared editMode flag on each click. It swaps the button label
 * between done and modify, then redraws the whole list under the new mode.
 */
package app.ui.menu;

import android.view.View;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Click listener to toggle edit mode.
 */
public final class AddressEditToggleClickListener implements View.OnClickListener
{
	public final MenuMyAddressesActivity activity;

	public AddressEditToggleClickListener(MenuMyAddressesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.editMode = !activity.editMode;
		activity.modifyButton.setText(activity.editMode ? R.string.label_done : R.string.label_modify);
		activity.adapter.notifyDataSetChanged();
	}
}
