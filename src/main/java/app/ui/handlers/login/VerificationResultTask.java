/*
 * Applies the verification outcome on the UI thread after hiding the loading view. A non-null
 * message is an error shown in a dialog. A null message means success, which opens the
 * confirmation screen with a text extra and closes this one.
 */
package app.ui.handlers.login;

import android.app.AlertDialog;
import android.content.Intent;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.ConfirmationActivity;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Task to handle verification result.
 */
public final class VerificationResultTask implements Runnable
{
	public final LoginVerificationActivity activity;
	public final String message;

	public VerificationResultTask(LoginVerificationActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run()
	{
		// Hide loading
		activity.loadingView.hide();

		// If any error
		if (message != null)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, null).show();

			// On success show confirmation
		else
		{
			final Intent intent = new Intent(activity, ConfirmationActivity.class);
			intent.putExtra("text", activity.getString(R.string.login_verification_confirmation));
			// Set before finishing so that a pending VerificationExpiryTask sees codeSent, stops
			// rescheduling and never shows its expiry dialog.
			activity.codeSent = true;
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
