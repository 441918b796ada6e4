/*
 * Receives a registration result, casts it to a UserProfile and passes it, with the message, to
 * RegisterResultRunnable, switching to the UI thread before any view is touched.
 */
package app.ui.handlers.login;

import net.melronex.breakapp.ui.scenes.login.LoginRegisterActivity;

import app.image.BaseManager;
import app.delivery.model.UserProfile;

public final class RegisterCallback implements BaseManager.ResultCallback {
	public final LoginRegisterActivity activity;
	public RegisterCallback(LoginRegisterActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResult(String message, Object result) {
		final UserProfile user = (UserProfile)result;
		// switch to the UI thread to manipulate user interface objects
		this.activity.runOnUiThread(new RegisterResultRunnable(activity, user, message));
	}
}
