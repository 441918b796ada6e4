package app.ui.handlers.login;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Runnable that posts the verification expiry task to the UI thread.
 */
public final class VerificationRunnable implements Runnable {
	public final LoginVerificationActivity activity;
	public VerificationRunnable(LoginVerificationActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		// move these to UI thread to manipulate UI elements
		this.activity.runOnUiThread(new VerificationExpiryTask(activity));
	}
}
