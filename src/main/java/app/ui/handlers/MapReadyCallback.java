package app.ui.handlers;

import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapReadyCallback implements Style.OnStyleLoaded
{
	public final float initialZoom;

	public final MainActivity activity;


	public MapReadyCallback(final MainActivity mainActivity, final float z)
	{
		activity = mainActivity;
		initialZoom = z;
	}


	@Override
	public final void onStyleLoaded(final Style style)
	{
		MainActivity a = activity;
		// The camera starts at this fixed coordinate at zoom 4 before any location is known.
		LatLng coordinate = new LatLng(41.888839, 12.496161);
		CameraPosition position = new CameraPosition(coordinate, 4.0, -1, -1, null);

		a.map.setCameraPosition(position);
		a.map.addOnCameraIdleListener(new MapIdleListener(a));
		a.map.addOnMapClickListener(new MapClickHandler(a, initialZoom));

		a.refreshMap();

		SharedPreferences prefs = a.getSharedPreferences("Map", 0);

		// Takes the first branch when the preference was stored and either location is turned off
		// or a location permission is granted; otherwise it stores true and enables location.
		if (prefs.contains("location_services") &&
				(!prefs.getBoolean("location_services", true) ||
						ContextCompat.checkSelfPermission(a, "android.permission.ACCESS_FINE_LOCATION") == 0 ||
						ContextCompat.checkSelfPermission(a, "android.permission.ACCESS_COARSE_LOCATION") == 0))
		{
			// When the stored setting is off but a permission is granted, location is still
			// switched on.
			if (prefs.contains("location_services") && !prefs.getBoolean("location_services", false) &&
					(ContextCompat.checkSelfPermission(a, "android.permission.ACCESS_FINE_LOCATION") == 0 ||
							ContextCompat.checkSelfPermission(a, "android.permission.ACCESS_COARSE_LOCATION") == 0))
				a.setLocationEnabled(true);
			else
				a.setLocationEnabled(prefs.getBoolean("location_services", true));
		}
		else
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("location_services", true);
			editor.apply();

			// The value was just applied as true, so this reads back true.
			a.setLocationEnabled(prefs.getBoolean("location_services", false));
		}

		// Synchronize runs last, after listeners, map update and location state are set.
		a.synchronize(null);
	}
}
