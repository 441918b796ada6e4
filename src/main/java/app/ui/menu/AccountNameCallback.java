/*
 * Forwards an account name result to the UI thread as an AccountNameResultTask, with the result
 * cast to UserProfile.
 */
package app.ui.menu;

import app.image.BaseManager;
import app.delivery.model.UserProfile;

import net.melronex.breakapp.ui.scenes.menu.MenuAccountNameActivity;

/**
 * Callback passing the account name result to the UI thread.
 */
public final class AccountNameCallback implements BaseManager.ResultCallback
{
	public final MenuAccountNameActivity activity;

	public AccountNameCallback(MenuAccountNameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onResult(String message, Object result)
	{
		// The task takes the profile before the message, the reverse of the callback's parameter
		// order.
		activity.runOnUiThread(new AccountNameResultTask(activity, (UserProfile) result, message));
	}
}
