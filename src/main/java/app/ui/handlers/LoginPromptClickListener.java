/*
 * Dialog button handler on the user page that starts the login screen for a result under request
 * code 5555, asking it to show a cancel button; the pressed button is not checked.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;

public final class LoginPromptClickListener implements DialogInterface.OnClickListener {
    public final UserPageActivity activity;

    public LoginPromptClickListener(UserPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.putExtra("show_cancel_button", true);
        activity.startActivityForResult(i, 5555);
    }
}
