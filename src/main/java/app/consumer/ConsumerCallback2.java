/*
 * Adapts a callback that receives a user list into one that reports a fixed consumer profile: the
 * wrapped callback gets the incoming error unchanged together with the profile captured at
 * construction.
 */
package app.consumer;

import java.util.ArrayList;

import app.delivery.model.UserProfile;
import app.image.BaseManager.ResultCallback;

public final class ConsumerCallback2 implements ResultCallback
{
	public final ResultCallback callback;
	public final UserProfile consumer;
	
	public ConsumerCallback2(ResultCallback callback, UserProfile consumer)
	{
		this.callback = callback;
		this.consumer = consumer;
	}

	@Override
	public void onResult(String error, Object result)
	{
		@SuppressWarnings("unchecked")
		ArrayList<UserProfile> users = (ArrayList<UserProfile>) result;
		
		// The stored profile is handed on even when error is non-null, so the receiver must check
		// error first.
		callback.onResult(error, consumer);
	}
}
