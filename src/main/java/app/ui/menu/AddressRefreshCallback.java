package app.ui.menu;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Success callback handler.
 */
public final class AddressRefreshCallback implements OnSuccessListener<LocationSettingsResponse>
{
	public final MenuMyAddressesActivity activity;

	public AddressRefreshCallback(MenuMyAddressesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess(LocationSettingsResponse response)
	{
		// Only a non-null result triggers location updates.

		// If any result received
		if (response != null)
			activity.requestLocationUpdates();
	}
}
