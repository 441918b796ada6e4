/*
 * Posts a Runnable to the UI thread that hides the loading view, then either reports the error
 * message in a dialog or replaces the activity's addresses with the result. The adapter is
 * notified in both cases.
 */
package app.ui.menu;

import android.app.AlertDialog;

import app.delivery.model.DeliveryAddress;
import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Callback showing the consumer's saved addresses, or the error, on the UI thread.
 */
public final class MyAddressesListCallback implements BaseManager.ResultCallback {
    public final MenuMyAddressesActivity activity;

    public MyAddressesListCallback(MenuMyAddressesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final String message, final Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingView.hide();
                if (message != null) {
                    new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(R.string.label_ok, null).show();
                } else {
                    // Clearing and refilling keeps activity.addresses the same object; on error
                    // the previous entries stay untouched.
                    activity.addresses.clear();
                    activity.addresses.addAll((ArrayList<DeliveryAddress>) result);
                }
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
