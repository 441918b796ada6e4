/*
 * Runs on the UI thread when a password request returns, and picks one of three outcomes from the
 * account and message it gets. If an account comes back with exactly the verification-required
 * text, a dialog's OK passes that account to VerificationRequiredListener. With an account and no
 * message, the screen closes with RESULT_OK. Any other mix shows the message in a plain dialog.
 */
package app.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;

import app.delivery.model.UserProfile;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuAccountPasswordActivity;

public final class AccountPasswordResult implements Runnable {
    public final MenuAccountPasswordActivity activity;
    public final UserProfile account;
    public final String message;

    public AccountPasswordResult(MenuAccountPasswordActivity activity, UserProfile account, String message) {
        this.activity = activity;
        this.account = account;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadingView.hide();

        // The match uses compareTo against the localized resource, so only an exact string match
        // takes this branch, and any other wording falls to the plain dialog.
        if (account != null && message != null &&
                message.compareTo(
                        activity.getString(R.string.consumer_verificationRequired)) == 0) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok,
                            new VerificationRequiredListener(activity, account))
                    .show();
        } else if (message == null && account != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        }
    }
}
