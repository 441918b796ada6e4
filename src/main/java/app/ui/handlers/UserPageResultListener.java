package app.ui.handlers;

import app.delivery.model.Restaurant;
import app.image.BaseManager;
import net.melronex.breakapp.ui.scenes.UserPageCallback;

public final class UserPageResultListener implements BaseManager.ResultCallback
{
	public final UserPageCallback callbacks;


	public UserPageResultListener(final UserPageCallback cb)
	{
		callbacks = cb;
	}


	@Override
	public final void onResult(final String message, final Object arg)
	{
		final UserPageCallback u = callbacks;
		final Restaurant p = (Restaurant)arg;

		u.activity.runOnUiThread(new UserLoadResultTask(u, message, p));
	}
}
