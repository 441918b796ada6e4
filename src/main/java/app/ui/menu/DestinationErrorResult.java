/*
 * Completes a destination request on the UI thread. A message means failure, so it is shown and
 * the screen stays open. No message means success: the activity's address and the destination's
 * addressId are cleared, and the screen closes with RESULT_OK.
 */
package app.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationErrorResult implements Runnable {
    public final MenuDestinationActivity activity;
    public final String message;

    public DestinationErrorResult(MenuDestinationActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        if (message != null) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        } else {
            activity.address = null;
            activity.destination.addressId = null;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
