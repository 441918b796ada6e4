/*
 * Wraps the order type activity's loading cancellation in a Runnable, so it can be queued or run
 * later; null is passed in place of a view.
 */
package app.ui.order.listeners;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Cancels the loading state of {@link OrderTypeActivity}.
 */
public final class CancelLoadingRunnable implements Runnable {

    public final OrderTypeActivity activity;

    public CancelLoadingRunnable(OrderTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingCancel(null);
    }
}
