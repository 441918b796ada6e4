package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Callback passing the result of the "delivery" status change
 * to the UI thread, which redraws the row.
 */
public final class DeliverySavedCallback implements BaseManager.ResultCallback {
    public final MenuDeliveryActivity activity;
    public final int index;

    public DeliverySavedCallback(MenuDeliveryActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onResult(String message, Object result) {
        // The result object is dropped; DeliveryStatusTask gets only the message and the row
        // index, on the UI thread.
        activity.runOnUiThread(new DeliveryStatusTask(activity, message, index));
    }
}
