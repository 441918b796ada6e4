/*
 * Passes the deliveries request back to the screen by casting the data to a raw ArrayList and
 * running a DeliveriesResult with the message on the activity's UI thread.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveriesActivity;

public final class DeliveriesCallback implements BaseManager.ResultCallback {
    public final MenuDeliveriesActivity activity;

    public DeliveriesCallback(MenuDeliveriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object data) {
        ArrayList list = (ArrayList) data;
        activity.runOnUiThread(new DeliveriesResult(activity, message, list));
    }
}
