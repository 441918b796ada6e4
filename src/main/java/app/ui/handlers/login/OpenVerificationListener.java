/*
 * Dialog button handler that opens LoginVerificationActivity for the given user, passing the
 * profile as a JSON string under the "consumer" extra. It then finishes the login activity, so
 * going back does not return to it.
 */
package app.ui.handlers.login;

import android.content.DialogInterface;
import android.content.Intent;

import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

import app.delivery.model.UserProfile;

public final class OpenVerificationListener implements DialogInterface.OnClickListener {
	public final LoginActivity activity;
	public final UserProfile user;
	public OpenVerificationListener(LoginActivity activity, UserProfile user) {
		this.activity = activity;
		this.user = user;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(activity, LoginVerificationActivity.class);
		intent.putExtra("consumer", user.toJson().toString());
		activity.startActivity(intent);
		activity.finish();
	}
}
