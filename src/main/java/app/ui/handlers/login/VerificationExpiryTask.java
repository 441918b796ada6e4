/*
 * Counts down the code's validity by one second per run, sharing startTime, codeSent and the views
 * with the activity. Each run lowers startTime without going below zero and shows the time left.
 * While time remains and no code has been sent, it posts a VerificationRunnable one second later.
 * At zero it disables code entry, hides the countdown and shows an expiry dialog whose OK button
 * restarts the countdown through ResendCodeClickListener.
 */
package app.ui.handlers.login;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Runnable task which checks expiry time for the confirmation code.
 */
public final class VerificationExpiryTask implements Runnable
{
	public final LoginVerificationActivity activity;

	public VerificationExpiryTask(LoginVerificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Tick one second
		activity.startTime = Math.max(activity.startTime - 1, 0);

		// Update view
		if (!activity.isDestroyed() && !activity.codeSent)
		{
			final long timeRemaining = activity.startTime;
			// Below one hour the format is mm:ss, otherwise hh:mm:ss; for example 125 gives 02:05
			// and 3725 gives 01:02:05.
			activity.countdownView.setText(timeRemaining < 3600 ?
				String.format(Locale.getDefault(), "%02d:%02d", activity.startTime / 60, activity.startTime % 60) :
				String.format(Locale.getDefault(), "%02d:%02d:%02d", activity.startTime / 3600, activity.startTime % 3600 / 60, activity.startTime % 3600 % 60));

			// If end of time, update labels
			if (activity.startTime == 0)
			{
				// Disable input
				activity.codeField.setEnabled(false);
				activity.countdownView.setText("");
				activity.countdownView.setVisibility(View.GONE);

				// Inform about expiry
				if (!activity.isDestroyed())
					new AlertDialog.Builder(activity).setTitle(R.string.app_name)
						.setMessage(R.string.login_verification_expired)
						.setPositiveButton(R.string.label_ok, new ResendCodeClickListener(activity)).show();
			}
		}

		// If in time
		if (activity.startTime > 0 && !activity.codeSent && !activity.isDestroyed())
		{
			// Show next countdown
			activity.countdownView.setVisibility(View.VISIBLE);
			// Not posted once codeSent is set or the activity is destroyed, so the chain stops by
			// itself.
			new Handler().postDelayed(new VerificationRunnable(activity), 1000);
		}
	}
}
