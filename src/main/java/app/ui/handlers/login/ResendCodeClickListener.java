/*
 * Restarts the verification countdown when the dialog button is pressed, by setting the activity's
 * shared startTime to 61 and then calling startCountdown.
 */
package app.ui.handlers.login;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Click listener restarting the verification countdown.
 */
public final class ResendCodeClickListener implements DialogInterface.OnClickListener
{
	public final LoginVerificationActivity activity;

	public ResendCodeClickListener(LoginVerificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Start a countdown
		activity.startTime = 61;
		// startTime is written first, so startCountdown starts from the new value.
		activity.startCountdown();
	}
}
