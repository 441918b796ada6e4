/*
 * Passes a delivery request back to the screen by casting the data to a raw ArrayList and running
 * a DeliveryResult with the message on the activity's UI thread.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class DeliveryCallback implements BaseManager.ResultCallback {
    public final MenuDeliveryActivity activity;

    public DeliveryCallback(MenuDeliveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object data) {
        ArrayList list = (ArrayList) data;
        activity.runOnUiThread(new DeliveryResult(activity, message, list));
    }
}
