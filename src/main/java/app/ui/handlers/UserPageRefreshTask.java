/*
 * Handles a refresh result on the UI thread after hiding the loading view. An error message is
 * shown in an alert whose OK uses FinishOnClickListener3.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import app.consumer.ConsumerManager;

public final class UserPageRefreshTask implements Runnable
{
    public final boolean sessionExpired;
    public final String message;

    public final UserPageActivity activity;


    public UserPageRefreshTask(final UserPageActivity userPageActivity, final String message, final boolean sessionExpired)
    {
        activity = userPageActivity;

        this.message = message;
        this.sessionExpired = sessionExpired;
    }


    @Override
    public final void run()
    {
        activity.loadingView.hide();

        if (message != null)
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, new FinishOnClickListener3(activity)).show();
        else
        {
            // When the session expired and no consumer is held, a login prompt with a cancel
            // option is shown. bindPlace still runs immediately, because show() does not block.
            if (sessionExpired && (ConsumerManager.getInstance().consumer == null))
                new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.user_sessionExpired)
                        .setPositiveButton(R.string.login, new LoginPromptClickListener(activity))
                        .setNegativeButton(R.string.label_cancel, null).show();

            activity.bindPlace();
        }
    }
}
