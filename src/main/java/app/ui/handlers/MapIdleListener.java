/*
 * When the map camera stops moving and no search is active, paging is reset to the first page and
 * results are reloaded with argument 2; views are updated on every idle.
 */
package app.ui.handlers;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapIdleListener implements MapboxMap.OnCameraIdleListener {
    public final MainActivity activity;

    public MapIdleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraIdle() {
        if (!activity.searchActive) {
            activity.page = 0;
            activity.loadResults(2);
        }
        activity.updateViews();
    }
}
