/*
 * Handles the account name change result on the UI thread, hiding the loading view first and then
 * choosing one of three outcomes.
 */
package app.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;

import app.delivery.model.UserProfile;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuAccountNameActivity;

/**
 * Task to handle account name change result.
 */
public final class AccountNameResultTask implements Runnable
{
	public final MenuAccountNameActivity activity;
	public final UserProfile account;
	public final String message;

	public AccountNameResultTask(MenuAccountNameActivity activity, UserProfile account, String message)
	{
		this.activity = activity;
		this.account = account;
		this.message = message;
	}

	/**
	 * The verification-required string plus a profile opens a dialog whose OK continues via
	 * AccountNameLoginClickListener. A null message plus a profile is success. Every other
	 * combination, including a null profile, shows the message as an error dialog.
	 */
	@Override
	public final void run()
	{
		// Cancel loading
		activity.loadingView.hide();

		// If verification required
		if (account != null && message != null && message.compareTo(activity.getString(R.string.consumer_verificationRequired)) == 0)
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, new AccountNameLoginClickListener(activity, account)).show();

			// Account ok
		else if (message == null && account != null)
		{
			// Set before finish so the result reaches the activity that started this screen for a
			// result.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}

		// Error handler
		else new AlertDialog.Builder(activity).setTitle(R.string.app_name)
			.setMessage(message)
			.setPositiveButton(R.string.label_ok, null).show();
	}
}
