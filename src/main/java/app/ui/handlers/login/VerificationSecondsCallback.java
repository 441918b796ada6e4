/*
 * Hands a manager result to the activity's UI thread as a VerificationCodeRunnable carrying the
 * message and the result cast to Long.
 */
package app.ui.handlers.login;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;

/**
 * Callback handler to pass the result to the UI thread.
 */
public final class VerificationSecondsCallback implements BaseManager.ResultCallback
{
	public final LoginVerificationActivity activity;

	public VerificationSecondsCallback(LoginVerificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onResult(String message, Object result)
	{
		// A null result passes the cast as null, while any non-Long value throws
		// ClassCastException here, before reaching the UI thread.
		activity.runOnUiThread(new VerificationCodeRunnable(activity, message, (Long) result));
	}
}
