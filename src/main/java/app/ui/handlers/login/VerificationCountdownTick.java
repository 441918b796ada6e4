package app.ui.handlers.login;

import android.os.Handler;
import android.view.View;

import java.util.Locale;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Task that ticks the verification countdown by one second.
 */
public final class VerificationCountdownTick implements Runnable
{
	public final LoginVerificationActivity activity;

	public VerificationCountdownTick(LoginVerificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Tick one second
		activity.startTime = Math.max(activity.startTime - 1, 0);

		// Update view
		if (!activity.isDestroyed())
		{
			final long timeRemaining = activity.startTime;
			// Formats as mm:ss below one hour and hh:mm:ss from 3600 up; e.g. 3725 seconds gives
			// 01:02:05, 125 gives 02:05.
			activity.countdownView.setText(timeRemaining < 3600 ?
				String.format(Locale.getDefault(), "%02d:%02d", activity.startTime / 60, activity.startTime % 60) :
				String.format(Locale.getDefault(), "%02d:%02d:%02d", activity.startTime / 3600, activity.startTime % 3600 / 60, activity.startTime % 3600 % 60));

			// If end of time, update labels
			if (activity.startTime == 0)
			{
				// Hide loading
				activity.loadingView.hide();
				// At zero the countdown is hidden and submit re-enabled; the clamp to 0 above
				// keeps this branch reachable even if startTime was already 0.
				activity.countdownView.setVisibility(View.GONE);
				activity.submitButton.setEnabled(true);
			}
		}

		// If in time
		if (activity.startTime > 0)
		{
			if (!activity.isDestroyed())
			{
				// Show next countdown
				activity.countdownView.setVisibility(View.VISIBLE);
				// Each tick schedules the next via startCountdown after 1000 ms, so the chain
				// stops once startTime reaches 0 or the activity is destroyed.
				new Handler().postDelayed(() -> activity.startCountdown(), 1000);
			}
		}
	}
}
