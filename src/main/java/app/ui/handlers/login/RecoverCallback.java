/*
 * Receives a password-recovery result, casts it to a Boolean success flag and passes it, with the
 * message, to RecoverResultRunnable on the UI thread.
 */
package app.ui.handlers.login;

import net.melronex.breakapp.ui.scenes.login.LoginRecoverActivity;

import app.image.BaseManager;

public final class RecoverCallback implements BaseManager.ResultCallback {
	public final LoginRecoverActivity activity;
	public RecoverCallback(LoginRecoverActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResult(String message, Object result) {
		final Boolean success = (Boolean)result;
		// switch to the UI thread to manipulate user interface objects
		this.activity.runOnUiThread(new RecoverResultRunnable(activity, message, success));
	}
}
