/*
 * Adapter that ignores the result of the wrapped request and forwards its error message together
 * with the stored consumer profile. This lets a users refresh finish before the caller receives
 * the profile.
 */
package app.consumer;

import app.delivery.model.UserProfile;
import app.image.BaseManager;

public final class ConsumerCallback implements BaseManager.ResultCallback {

    public final BaseManager.ResultCallback callback;
    public final UserProfile consumer;

    public ConsumerCallback(BaseManager.ResultCallback callback, UserProfile consumer) {
        this.callback = callback;
        this.consumer = consumer;
    }

    @Override
    public final void onResult(String errorMessage, Object result) {
        callback.onResult(errorMessage, consumer);
    }
}
