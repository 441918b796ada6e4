/*
 * Passes the orders request back to the screen by casting the data to a raw ArrayList and running
 * an OrdersResult with the message on the activity's UI thread.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;

public final class MyOrdersCallback implements BaseManager.ResultCallback {
    public final MenuMyOrdersActivity activity;

    public MyOrdersCallback(MenuMyOrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object data) {
        ArrayList list = (ArrayList) data;
        activity.runOnUiThread(new OrdersResult(activity, message, list));
    }
}
