/*
 * Scrolls the results list back to its top, but only if the user has not touched the map or a
 * list.
 */
package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ScrollToTopRunnable implements Runnable {
    public final MainActivity activity;

    public ScrollToTopRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.userTouched) {
            activity.resultsView.scrollTo(0, 0);
        }
    }
}
