/*
 * Completes an address selection on the UI thread. An error message is shown and the screen stays
 * open. Otherwise the address is returned to the caller as JSON under the "address" extra with
 * RESULT_OK.
 */
package app.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.delivery.model.DeliveryAddress;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationSelectResult implements Runnable {
    public final MenuDestinationActivity activity;
    public final String message;
    public final DeliveryAddress data;

    public DestinationSelectResult(MenuDestinationActivity activity, String message, DeliveryAddress data) {
        this.activity = activity;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        if (message != null) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        } else {
            // When the message is null, data must be non-null, because data.uid and the toJson
            // call below both dereference it.
            activity.address = data;

            // An existing addressId is never overwritten, and one is only filled in from the
            // server uid when none (null or empty) was set.
            if ((activity.destination.addressId == null || activity.destination.addressId.isEmpty()) && data.uid != null) {
                activity.destination.addressId = data.uid;
            }

            final Intent intent = new Intent();
            // The JSON is built from activity.address, which was just set to data, so the caller
            // gets the selected address itself.
            intent.putExtra("address", activity.address.toJson().toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
