/*
 * After hiding the loading view, shows the outcome of a recharge request. It shows the given
 * message whenever there is one or success is not true, and the fixed user_rechargeConfirm text
 * only when message is null and success is true. Either dialog has a single OK button.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class RechargeResultRunnable implements Runnable {
	private final UserPageActivity activity;
	private final String message;
	private final Boolean success;
	public RechargeResultRunnable(UserPageActivity activity, String message, Boolean success) {
		this.activity = activity;
		this.message = message;
		this.success = success;
	}

	@Override
	public final void run() {
		activity.loadingView.hide();
		AlertDialog.Builder dialog;
		if (message != null || success == null || !success) {
			dialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message);
		} else {
			dialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.user_rechargeConfirm);
		}
		dialog.setPositiveButton(R.string.label_ok, null)
				.show();
	}
}
