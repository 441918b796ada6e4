/*
 * Does all its UI work in a Runnable posted with runOnUiThread. It hides the loading view first,
 * then chooses one of three outcomes from the message and the profile.
 */
package app.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;

import app.delivery.model.UserProfile;
import app.image.BaseManager;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuAccountNumberActivity;

/**
 * Callback passing the number change result to the UI thread: the verification dialog when the
 * server asks for it, RESULT_OK on success, otherwise the error.
 */
public final class AccountNumberResultCallback implements BaseManager.ResultCallback {
    public final MenuAccountNumberActivity activity;

    public AccountNumberResultCallback(MenuAccountNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final String message, final Object result) {
        final UserProfile account = (UserProfile) result;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingView.hide();

                // The verification case needs a profile and a message equal to the localized
                // consumer_verificationRequired string. OK then opens verification through
                // AccountNameLoginClickListener.
                if (account != null && message != null && message.compareTo(activity.getString(R.string.consumer_verificationRequired)) == 0) {
                    new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(R.string.label_ok, new AccountNameLoginClickListener(activity, account)).show();
                } else if (message == null && account != null) {
                    // Success is a null message with a profile; the caller gets RESULT_OK.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // Any other combination, such as a message with no profile, shows the message
                    // in a plain dialog and keeps the screen open.
                    new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(R.string.label_ok, null).show();
                }
            }
        });
    }
}
