/*
 * Applies a fetched delivery list on the UI thread. With no message the list replaces the
 * activity's deliveries, the view with id other is hidden, and the adapter redraws. With a message
 * only an error dialog appears, and the list, that view and the adapter stay as they were.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class DeliveryResult implements Runnable {
    public final MenuDeliveryActivity activity;
    public final String message;
    public final ArrayList list;

    public DeliveryResult(MenuDeliveryActivity activity, String message, ArrayList list) {
        this.activity = activity;
        this.message = message;
        this.list = list;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        if (message == null) {
            activity.deliveries.clear();
            activity.deliveries.addAll(list);
            activity.findViewById(R.id.other).setVisibility(View.GONE);
            activity.adapter.notifyDataSetChanged();
        } else {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        }
    }
}
