/*
 * Calls the addresses activity's loadingCancel with a null argument, so the cancel can run
 * wherever a Runnable is expected.
 */
package app.ui.menu;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

public final class LoadingCancelTask implements Runnable
{
	public final MenuMyAddressesActivity activity;

	public LoadingCancelTask(MenuMyAddressesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.loadingCancel(null);
	}
}
