package app.consumer;

import app.delivery.model.UserProfile;
import app.web.manager.BaseManager;

public final class ConsumerCallback implements BaseManager.ResultCallback {

    public final BaseManager.ResultCallback callback;
    public final UserProfile consumer;

    public ConsumerCallback(BaseManager.ResultCallback callback, UserProfile consumer) {
        this.callback = callback;
        this.consumer = consumer;
    }

    @Override
    public final void onResponse(String errorMessage, Object array) {
        BaseManager.ResultCallback callback = this.callback;
        UserProfile consumer = this.consumer;
        callback.onResponse(errorMessage, consumer);
    }
}
