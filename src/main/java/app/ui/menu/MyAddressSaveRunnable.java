/*
 * Runs on the UI thread after an address save. It hides the loading view and, on an error message,
 * shows it in a dialog and stops. Otherwise it merges the saved address into activity.addresses
 * and refreshes the adapter.
 */
package app.ui.menu;

import android.app.AlertDialog;

import app.delivery.model.DeliveryAddress;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Shows a saved address in the list on the UI thread: it replaces the entry with the same uid, or
 * is appended when the sent address was new.
 */
public final class MyAddressSaveRunnable implements Runnable {
    public final MenuMyAddressesActivity activity;
    public final String message;
    public final DeliveryAddress sent;
    public final DeliveryAddress saved;

    public MyAddressSaveRunnable(MenuMyAddressesActivity activity, String message, DeliveryAddress sent, DeliveryAddress saved) {
        this.activity = activity;
        this.message = message;
        this.sent = sent;
        this.saved = saved;
    }

    @Override
    public void run() {
        activity.loadingView.hide();
        if (message != null) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
            return;
        }
        // The match uses the sent address's uid; a null uid means the address had none yet, so the
        // saved one is appended.
        int index = -1;
        if (sent.uid != null) {
            for (int i = 0; i < activity.addresses.size(); i++) {
                if (sent.uid.equals(activity.addresses.get(i).uid)) {
                    index = i;
                    break;
                }
            }
        }
        // Replacing in place keeps the row's position; e.g. a sent uid found at index 2 overwrites
        // entry 2.
        if (index >= 0) activity.addresses.set(index, saved);
        else activity.addresses.add(saved);
        activity.adapter.notifyDataSetChanged();
    }
}
