/*
 * Applies a deliveries list on the UI thread. A non-null message is shown in a dialog and leaves
 * the current list untouched. Otherwise the activity's list is cleared and refilled with the new
 * one.
 */
package app.ui.menu;

import android.app.AlertDialog;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDeliveriesActivity;

public final class DeliveriesResult implements Runnable {
    public final MenuDeliveriesActivity activity;
    public final String message;
    public final ArrayList deliveries;

    public DeliveriesResult(MenuDeliveriesActivity activity, String message, ArrayList deliveries) {
        this.activity = activity;
        this.message = message;
        this.deliveries = deliveries;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        if (message != null) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        } else {
            activity.deliveries.clear();
            activity.deliveries.addAll(deliveries);
        }

        // The adapter is notified in both branches, so on the error path it redraws the unchanged
        // list.
        activity.adapter.notifyDataSetChanged();
    }
}
