package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Scrolls the nearby list back to the start unless the user has touched it.
 */
public final class NearbyScrollToTopRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        // Once the user has touched the nearby list, the scroll position is kept instead of reset.
        if (!this.activity.userTouched) {
            this.activity.nearbyScroll.scrollTo(0, 0);
        }
    }

    public NearbyScrollToTopRunnable(final MainActivity activity) {
        this.activity = activity;
    }

}
