package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Posted task that sets the map's maximum zoom back to 25.5.
 */
public final class ZoomInRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        // A fixed value, not relative to the current camera.
        activity.map.setMaxZoomPreference(25.5d);
    }

    public ZoomInRunnable(final MainActivity activity) {
        this.activity = activity;
    }

}
