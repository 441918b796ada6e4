/*
 * Acts on a login result on the UI thread. A profile with no message means success, so it sets
 * RESULT_OK and finishes; any other outcome shows the message in a dialog.
 */
package app.ui.handlers.login;

import android.app.Activity;
import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;

import app.delivery.model.UserProfile;

public final class LoginResultRunnable implements Runnable {
	public final LoginActivity activity;
	public final UserProfile consumer;
	public final String message;
	public LoginResultRunnable(LoginActivity activity, UserProfile consumer, String message) {
		this.activity = activity;
		this.consumer = consumer;
		this.message = message;
	}
	@Override
	public void run() {
		activity.loadingView.hide();
		AlertDialog.Builder builder = null;
		// Only the verification-required message, arriving with a profile, gets an OK button that
		// opens verification; every other message gets a button that just dismisses.
		if(consumer == null
		|| message == null
		|| message.compareTo(activity.getString(R.string.consumer_verificationRequired)) != 0) {
			builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, null);
		} else {
			builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, new OpenVerificationListener(activity, consumer));
		}
		// On success the dialog built above is dropped without being shown.
		if(message == null && consumer != null) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			builder.show();
		}
	}
}
