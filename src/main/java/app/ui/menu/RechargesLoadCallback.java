/*
 * Forwards a recharges result to the UI thread as a RechargesLoadTask, with the result cast to
 * ArrayList.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuRechargesActivity;

/**
 * Callback handler to refresh loaded recharges.
 */
public final class RechargesLoadCallback implements BaseManager.ResultCallback
{
	public final MenuRechargesActivity activity;

	public RechargesLoadCallback(MenuRechargesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onResult(String message, Object result)
	{
		// A null result passes as null, while a non-list result throws ClassCastException before
		// any UI work.
		activity.runOnUiThread(new RechargesLoadTask(activity, message, (ArrayList) result));
	}
}
