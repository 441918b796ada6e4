/*
 * Runnable that posts a consumer_like_update for one Restaurant with the consumer's credentials
 * and the like flag. The reply goes to LikeCallback with that Restaurant.
 */
package app.consumer;

import android.content.Context;

import app.delivery.model.Restaurant;
import app.image.BaseManager;
import app.util.Logger;
import app.web.request.WebsiteConnector;

import java.util.HashMap;

public final class UpdateLikeTask
    implements Runnable
{
    public final ConsumerManager state;
    public final Restaurant user;
    public final boolean like;
    public final Context context;
    public final BaseManager.ResultCallback callback;
    public UpdateLikeTask(final ConsumerManager state, final Restaurant user, final boolean like, final Context context, final BaseManager.ResultCallback callback) {
        this.state = state;
        this.user = user;
        this.like = like;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final HashMap params = Logger.newParams(state, "cmd", "consumer_like_update");
        // Requires a signed-in consumer; unlike the fetch tasks, there is no null check here.
        params.put("username", state.consumer.username);
        params.put("password", state.consumer.password);
        params.put("uid", user.uid);
        // The flag is sent as the string "1" for like and "0" for unlike.
        params.put("like", like ? "1" : "0");
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new LikeCallback(user, callback, context));
    }
}
