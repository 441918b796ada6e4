package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Callback passing the result of the "delivered" status change
 * to the UI thread, which redraws the row.
 */
public final class DeliveryProgressCallback implements BaseManager.ResultCallback {
    public final MenuDeliveryActivity activity;
    public final int index;

    public DeliveryProgressCallback(MenuDeliveryActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onResult(String message, Object result) {
        // The result object is ignored; only the message and the row index reach
        // DeliveryStatusErrorTask on the UI thread.
        activity.runOnUiThread(new DeliveryStatusErrorTask(activity, message, index));
    }
}
