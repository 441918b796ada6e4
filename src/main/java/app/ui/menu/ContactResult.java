/*
 * Applies the contact request's outcome on the UI thread, where a null message counts as success
 * and anything else counts as an error text.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.content.Intent;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.ConfirmationActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuContactActivity;

public final class ContactResult implements Runnable {
    public final MenuContactActivity activity;
    public final String message;

    public ContactResult(MenuContactActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        if (message == null) {
            // On success the confirmation screen opens with the confirmation string in the "text"
            // extra, and this screen is finished so it leaves the back stack.
            final Intent intent = new Intent(activity, ConfirmationActivity.class);
            intent.putExtra("text", activity.getString(R.string.menu_contact_confirm));
            activity.startActivity(intent);
            activity.finish();
        } else {
            // On error the message is shown in a dialog and the contact screen stays open.
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        }
    }
}
