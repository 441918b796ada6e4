/*
 * Acts on a registration result on the UI thread. A profile with no message opens
 * LoginVerificationActivity with the profile as JSON under the "consumer" extra, then finishes
 * registration. Otherwise the message appears in a dialog that only dismisses.
 */
package app.ui.handlers.login;

import android.app.AlertDialog;
import android.content.Intent;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginRegisterActivity;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

import app.delivery.model.UserProfile;

public final class RegisterResultRunnable implements Runnable {
	public final LoginRegisterActivity activity;
	public final UserProfile user;
	public final String message;
	public RegisterResultRunnable(LoginRegisterActivity activity, UserProfile user, String message) {
		this.activity = activity;
		this.user = user;
		this.message = message;
	}
	@Override
	public void run() {
		activity.loadingView.hide();
		// Both checks are needed, because a profile that arrives with a message is treated as a
		// failure.
		if(user != null && message == null) {
			// switch to the verification activity
			final Intent intent = new Intent(activity, LoginVerificationActivity.class);
			intent.putExtra("consumer", user.toJson().toString());
			activity.startActivity(intent);
			activity.finish();
		} else {
			new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, null)
				.show();
		}
	}
}
