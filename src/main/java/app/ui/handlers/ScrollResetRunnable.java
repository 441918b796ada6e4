/*
 * Scrolls the destination list back to its start after the nudge, unless the user has touched it
 * in the meantime.
 */
package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ScrollResetRunnable implements Runnable {
    public final MainActivity activity;

    public ScrollResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.userTouched) {
            activity.destinationsView.scrollTo(0, 0);
        }
    }
}
