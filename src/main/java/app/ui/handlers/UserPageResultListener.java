/*
 * Receives a load result, casts it to Restaurant and passes it with the message to a
 * UserLoadResultTask on the UI thread.
 */
package app.ui.handlers;

import app.delivery.model.Restaurant;
import app.image.BaseManager;
import net.melronex.breakapp.ui.scenes.UserPageDrawerListener;

public final class UserPageResultListener implements BaseManager.ResultCallback
{
	public final UserPageDrawerListener drawerListener;


	public UserPageResultListener(final UserPageDrawerListener drawerListener)
	{
		this.drawerListener = drawerListener;
	}


	@Override
	public final void onResult(final String message, final Object result)
	{
		// A null result casts fine and reaches the task as a null place. Any non-Restaurant result
		// throws ClassCastException here.
		final Restaurant place = (Restaurant)result;

		drawerListener.activity.runOnUiThread(new UserLoadResultTask(drawerListener, message, place));
	}
}
