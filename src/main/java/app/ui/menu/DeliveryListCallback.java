package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Callback passing the loaded orders of the delivery day to the UI thread.
 */
public final class DeliveryListCallback implements BaseManager.ResultCallback {
    public final MenuDeliveryActivity activity;

    public DeliveryListCallback(MenuDeliveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object result) {
        // The cast to a raw ArrayList is unchecked; DeliveryListLoadTask handles both the list and
        // any message on the UI thread.
        activity.runOnUiThread(new DeliveryListLoadTask(activity, message, (ArrayList) result));
    }
}
