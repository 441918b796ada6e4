/*
 * Runs once the map is ready. It stores the map controller on the activity and turns off the
 * compass and the rotate and tilt gestures. It then loads the map style from a Mapbox style URI,
 * handing the activity and the density to MapReadyCallback.
 */
package app.ui.handlers;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapStyleCallback implements OnMapReadyCallback {
    public final MainActivity activity;
    public final float density;

    public MapStyleCallback(MainActivity activity, float density) {
        this.activity = activity;
        this.density = density;
    }

    @Override
    public final void onMapReady(MapboxMap mapController) {
        // Other handlers, such as MapFitResultsRunnable, reach the map through activity.map.
        activity.map = mapController;
        activity.map.getUiSettings().setCompassEnabled(false);
        activity.map.getUiSettings().setRotateGesturesEnabled(false);
        activity.map.getUiSettings().setTiltGesturesEnabled(false);
        Style.Builder style = new Style.Builder().fromUri("mapbox://styles/example-user/YOUR_STYLE_ID");
        // The stored density is carried on to the ready callback, so it applies only after the style
        // has loaded.
        activity.map.setStyle(style, new MapReadyCallback(activity, density));
    }
}
