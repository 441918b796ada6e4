/*
 * Dialog button listener that clears the activity's loginPrompt reference and opens LoginActivity
 * with its cancel button shown, expecting the result back under request code 36334.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class LoginRedirectClickListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;
	public LoginRedirectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.loginPrompt = null;
		Intent intent = new Intent(activity, net.melronex.breakapp.ui.scenes.login.LoginActivity.class);
		intent.putExtra("show_cancel_button", true);
		activity.startActivityForResult(intent, 36334);
	}
}
