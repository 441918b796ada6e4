/*
 * Applies the outcome of a verification-code request. On error it disables the code field and
 * restarts the countdown, and it shows the error and re-enables submit only while the activity is
 * started. On success it enables and focuses the code field, sets the start time from expiresIn
 * and posts VerificationExpiryTask.
 */
package app.ui.handlers.login;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

public final class VerificationCodeRunnable implements Runnable {
	public final LoginVerificationActivity activity;
	public final String error;
	public final Long expiresIn;
	public VerificationCodeRunnable(LoginVerificationActivity activity, String error, Long expiresIn) {
		this.activity = activity;
		this.error = error;
		this.expiresIn = expiresIn;
	}
	@Override
	public void run() {
		activity.loadingView.hide();
		if(error != null) {
			activity.codeField.setEnabled(false);
			activity.countdownView.setText("");
			// An expiry of 0 falls back to 61. A null expiresIn would throw while unboxing.
			activity.startTime = expiresIn == 0 ? 61 : expiresIn;
			activity.startCountdown();
			if(activity.started) {
				new AlertDialog.Builder(activity)
					.setTitle(R.string.app_name)
					.setMessage(error)
					.setPositiveButton(R.string.label_ok, null)
					.show();
				activity.submitButton.setEnabled(true);
			}
		} else {
			activity.codeField.setEnabled(true);
			activity.codeField.requestFocus();
			activity.startTime = expiresIn;
			// move these to UI thread to manipulate UI elements
			activity.runOnUiThread(new VerificationExpiryTask(activity));
			// Submit stays disabled on success until something else enables it again.
			activity.submitButton.setEnabled(false);
		}
	}
}
