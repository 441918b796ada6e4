/*
 * Shows a loaded address on the UI thread. Success is judged by the address rather than the
 * message.
 */
package app.ui.menu;

import android.app.AlertDialog;

import app.delivery.model.DeliveryAddress;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationLoadResult implements Runnable {
    public final DeliveryAddress data;
    public final String message;
    public final MenuDestinationActivity activity;

    public DestinationLoadResult(MenuDestinationActivity activity, DeliveryAddress data, String message) {
        this.activity = activity;
        this.data = data;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        // The address is stored on the activity before fillForm is called, so the form sees the
        // new value.
        if (data != null) {
            activity.address = data;
            activity.fillForm();
        } else {
            // With no address the message is shown, and OK closes the screen through
            // FinishOnClickListener, since there is nothing to edit.
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, new FinishOnClickListener(activity))
                    .show();
        }
    }
}
