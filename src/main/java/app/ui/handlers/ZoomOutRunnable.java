package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Posted task that sets the map's maximum zoom to 20.0.
 */
public final class ZoomOutRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        activity.map.setMaxZoomPreference(20.0d);
    }

    public ZoomOutRunnable(final MainActivity activity) {
        this.activity = activity;
    }

}
