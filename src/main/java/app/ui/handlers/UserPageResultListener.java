package app.ui.handlers;

import app.delivery.model.Restaurant;
import app.image.BaseManager;
import net.melronex.breakapp.ui.scenes.UserPageCallback;

public final class UserPageResultListener implements BaseManager.ResultCallback
{
	public final UserPageCallback callback;


	public UserPageResultListener(final UserPageCallback callback)
	{
		this.callback = callback;
	}


	@Override
	public final void onResult(final String message, final Object result)
	{
		final Restaurant place = (Restaurant)result;

		callback.activity.runOnUiThread(new UserLoadResultTask(callback, message, place));
	}
}
