/*
 * Dialog button handler that puts the profile into the "consumer" extra as a JSON string, starts
 * LoginVerificationActivity and finishes the calling activity.
 */
package app.ui.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.delivery.model.UserProfile;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Opens the verification screen for the user, passing the profile as JSON, and closes the current
 * screen.
 */
public final class AccountNameLoginClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final UserProfile user;

    public AccountNameLoginClickListener(Activity activity, UserProfile user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, LoginVerificationActivity.class);
        intent.putExtra("consumer", user.toJson().toString());
        activity.startActivity(intent);
        // Finishing after startActivity takes this screen off the back stack, so Back from
        // verification does not return here.
        activity.finish();
    }
}
