package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Posted task that calls l on the map's d member with 20.0.
 */
public final class ZoomOutRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        activity.map.d.l(20.0d);
    }

    public ZoomOutRunnable(final MainActivity activity) {
        this.activity = activity;
    }

}
