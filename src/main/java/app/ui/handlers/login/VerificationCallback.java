/*
 * Receives a verification result, which may arrive off the UI thread, and hands the message to
 * VerificationResultTask through runOnUiThread, so views are touched only on the UI thread.
 */
package app.ui.handlers.login;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

import app.image.BaseManager;

public final class VerificationCallback implements BaseManager.ResultCallback {
	public final LoginVerificationActivity activity;
	public VerificationCallback(LoginVerificationActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResult(String message, Object result) {
		final Boolean success = (Boolean)result;
		// switch to the UI thread to manipulate user interface objects
		activity.runOnUiThread(new VerificationResultTask(activity, message));
	}
}
