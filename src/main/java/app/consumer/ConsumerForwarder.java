/*
 * Wraps a callback so that a user-list result is replaced by the consumer profile captured at
 * construction, while the error string passes through unchanged.
 */
package app.consumer;

import java.util.ArrayList;

import app.delivery.model.UserProfile;
import app.image.BaseManager.ResultCallback;

public final class ConsumerForwarder implements ResultCallback
{
	public final ResultCallback callback;
	public final UserProfile consumer;
	
	@Override
	public void onResult(String error, Object result)
	{
		@SuppressWarnings("unchecked")
		ArrayList<UserProfile> users = (ArrayList<UserProfile>) result;
				
		// The profile is forwarded whether or not an error arrived, so the receiver decides
		// success from error alone.
		callback.onResult(error, consumer);
	}
	
	public ConsumerForwarder(ResultCallback callback, UserProfile consumer)
	{
		this.callback = callback;
		this.consumer = consumer;
	}
}
