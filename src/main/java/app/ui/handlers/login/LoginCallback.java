/*
 * Receives a login result, casts it to a UserProfile and passes it, together with the message, to
 * LoginResultRunnable on the UI thread.
 */
package app.ui.handlers.login;

import net.melronex.breakapp.ui.scenes.login.LoginActivity;

import app.image.BaseManager;
import app.delivery.model.UserProfile;

public final class LoginCallback implements BaseManager.ResultCallback {
	public final LoginActivity activity;
	public LoginCallback(LoginActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResult(String message, Object result) {
		final UserProfile consumer = (UserProfile)result;
		// switch to the UI thread to manipulate user interface objects
		activity.runOnUiThread(new LoginResultRunnable(activity, consumer, message));
	}
}
