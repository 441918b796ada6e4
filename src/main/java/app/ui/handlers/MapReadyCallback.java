package app.ui.handlers;

import android.content.SharedPreferences;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapReadyCallback implements c.c.b.r.f0.c_2
{
	public final float initialZoom;

	public final MainActivity activity;


	public MapReadyCallback(final MainActivity mainActivity, final float z)
	{
		activity = mainActivity;
		initialZoom = z;
	}


	@Override
	public final void a(final c.c.b.r.f0 style)
	{
		MainActivity a = activity;
		// The camera starts at this fixed coordinate at zoom 4 before any location is known.
		LatLng coordinate = new LatLng(41.888839, 12.496161);
		CameraPosition position = new CameraPosition(coordinate, 4.0, -1, -1, null);

		a.map.h(position);
		a.map.e.f.add(new MapIdleListener(a));
		((MapView.c_2)a.map.f).this$0.s.f.add(new MapClickHandler(a, initialZoom));

		a.updateMap();

		SharedPreferences prefs = a.getSharedPreferences("Map", 0);

		// Takes the first branch when the preference was stored and either location is turned off
		// or a location permission is granted; otherwise it stores true and enables location.
		if (prefs.contains("location_services") &&
				(!prefs.getBoolean("location_services", true) ||
						b.h.c.a_2.a(a, "android.permission.ACCESS_FINE_LOCATION") == 0 ||
						b.h.c.a_2.a(a, "android.permission.ACCESS_COARSE_LOCATION") == 0))
		{
			// When the stored setting is off but a permission is granted, location is still
			// switched on.
			if (prefs.contains("location_services") && !prefs.getBoolean("location_services", false) &&
					(b.h.c.a_2.a(a, "android.permission.ACCESS_FINE_LOCATION") == 0 ||
							b.h.c.a_2.a(a, "android.permission.ACCESS_COARSE_LOCATION") == 0))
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
