package app.ui.menu;

import c.b.a.b.f.d_2;
import c.b.a.b.i.f_2;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Success callback handler.
 */
public final class AddressRefreshCallback implements f_2
{
	public final MenuMyAddressesActivity activity;

	public AddressRefreshCallback(MenuMyAddressesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void c(Object result)
	{
		// The result is cast without checking its type; only a non-null result triggers location
		// updates.
		final d_2 response = (d_2) result;

		// If any result received
		if (response != null)
			activity.requestLocationUpdates();
	}
}
