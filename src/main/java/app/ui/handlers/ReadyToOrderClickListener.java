/*
 * Click listener for the user page that shows an informational alert with the ready-to-order
 * message.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class ReadyToOrderClickListener implements View.OnClickListener {

    public final UserPageActivity activity;

    @Override
    public final void onClick(final View view) {
        // The clicked view is not used, and the OK button has a null listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(this.activity)
            .setTitle(R.string.app_name)
            .setMessage(R.string.page_readyToOrder)
            .setPositiveButton(
                    R.string.label_ok, null)
            .show();
    }

    public ReadyToOrderClickListener(final UserPageActivity activity) {
        this.activity = activity;
    }

}
