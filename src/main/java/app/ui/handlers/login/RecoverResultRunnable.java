/*
 * Acts on a password-recovery result on the UI thread. Success opens ConfirmationActivity with the
 * confirmation text and finishes this screen; anything else shows the message in a dialog that
 * only dismisses.
 */
package app.ui.handlers.login;

import android.app.AlertDialog;
import android.content.Intent;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.ConfirmationActivity;
import net.melronex.breakapp.ui.scenes.login.LoginRecoverActivity;

public final class RecoverResultRunnable implements Runnable {
	public final LoginRecoverActivity activity;
	public final String message;
	public final Boolean success;
	public RecoverResultRunnable(LoginRecoverActivity activity, String message, Boolean success) {
		this.activity = activity;
		this.message = message;
		this.success = success;
	}
	@Override
	public void run() {
		activity.loadingView.hide();
		// Success needs both no message and a true flag, so a message arriving with a true flag
		// still shows the dialog.
		if(message == null && success) {
			// switch to the confirmation activity
			final Intent intent = new Intent(activity, ConfirmationActivity.class);
			intent.putExtra("text", activity.getString(R.string.login_recoverPassword_confirmation));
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
