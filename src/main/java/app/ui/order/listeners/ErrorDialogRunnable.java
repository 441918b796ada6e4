/*
 * Wraps an I/O error in a Runnable that shows its localized message in an alert dialog titled with
 * the app name. The dialog has one OK button with no listener, which only dismisses it. Because it
 * builds and shows a dialog, it has to run on the UI thread.
 */
package app.ui.order.listeners;

import android.app.AlertDialog;

import java.io.IOException;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Shows the message of an {@link IOException} in a dialog.
 */
public final class ErrorDialogRunnable implements Runnable {

    public final OrderAddressActivity activity;
    public final IOException error;

    public ErrorDialogRunnable(OrderAddressActivity activity, IOException error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(error.getLocalizedMessage())
                .setPositiveButton(R.string.label_ok, null).show();
    }
}
