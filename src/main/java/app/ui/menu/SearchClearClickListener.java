/*
 * Empties the destinations search field and hides the keyboard when the clear control is clicked.
 */
package app.ui.menu;

import android.view.View;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;

public final class SearchClearClickListener implements View.OnClickListener
{
	public final MenuDestinationsActivity activity;

	public SearchClearClickListener(MenuDestinationsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.searchField.setText("");
		activity.hideKeyboard();
	}
}
