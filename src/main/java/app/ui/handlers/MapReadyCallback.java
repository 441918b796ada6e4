/*
 * Runs once the map style has loaded. It sets the starting camera, registers the camera-idle and
 * map-click listeners, and refreshes the map. It then decides whether location is on from the
 * "Map" preferences and the granted location permissions, and finally calls synchronize.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapReadyCallback implements Style.OnStyleLoaded
{
	public final float density;

	public final MainActivity activity;


	public MapReadyCallback(final MainActivity mainActivity, final float density)
	{
		activity = mainActivity;
		this.density = density;
	}


	@Override
	public final void onStyleLoaded(final Style style)
	{
		LatLng coordinate = new LatLng(41.888839, 12.496161);
		CameraPosition position = new CameraPosition(coordinate, 4.0, -1, -1, null);

		activity.map.setCameraPosition(position);
		activity.map.addOnCameraIdleListener(new MapIdleListener(activity));
		activity.map.addOnMapClickListener(new MapClickHandler(activity, density));

		activity.refreshMap();

		SharedPreferences prefs = activity.getSharedPreferences("Map", Context.MODE_PRIVATE);

		// Cases: with the key stored false and a permission granted, location is turned on without
		// rewriting the preference. With it stored false and no permission, it stays off. With it
		// stored true and a permission granted, it is on. With no key, or stored true but no
		// permission, the else branch runs.
		if (prefs.contains("location_services") &&
				(!prefs.getBoolean("location_services", true) ||
						ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED))
		{
			if (prefs.contains("location_services") && !prefs.getBoolean("location_services", false) &&
					(ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
							ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED))
				activity.setLocationEnabled(true);
			else
				activity.setLocationEnabled(prefs.getBoolean("location_services", true));
		}
		else
		{
			// Writes true to the preference. apply updates the in-memory values at once, so the
			// read just below already returns true.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("location_services", true);
			editor.apply();

			activity.setLocationEnabled(prefs.getBoolean("location_services", false));
		}

		// Synchronization runs last, after the listeners and the location state are in place.
		activity.synchronize(null);
	}
}
