/*
 * Ignores the result it receives and answers the wrapped callback with the same error and the
 * UserProfile given at construction.
 */
package app.consumer;

import app.delivery.model.UserProfile;
import app.image.BaseManager;

public final class ConsumerResponseCallback implements BaseManager.ResultCallback {
	public final BaseManager.ResultCallback callback;
	public final UserProfile consumer;

	@Override
	public final void onResult(String error, Object result) {
		callback.onResult(error, consumer);
	}

	public ConsumerResponseCallback(BaseManager.ResultCallback callback, UserProfile consumer) {
		this.callback = callback;
		this.consumer = consumer;
	}
}
