/*
 * Applies a fetched orders list on the UI thread. A non-null message is shown in a dialog and
 * keeps the current orders. Otherwise the activity's orders are cleared and refilled with the new
 * list.
 */
package app.ui.menu;

import android.app.AlertDialog;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;

public final class OrdersResult implements Runnable {
    public final MenuMyOrdersActivity activity;
    public final String message;
    public final ArrayList list;

    public OrdersResult(MenuMyOrdersActivity activity, String message, ArrayList list) {
        this.activity = activity;
        this.message = message;
        this.list = list;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        if (message != null) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        } else {
            activity.orders.clear();
            activity.orders.addAll(list);
        }

        // The adapter is notified in both branches, so after an error it redraws the unchanged
        // orders.
        activity.ordersAdapter.notifyDataSetChanged();
    }
}
