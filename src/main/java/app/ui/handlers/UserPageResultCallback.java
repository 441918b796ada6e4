/*
 * Relays a background result to the UI thread on the user page. The result is cast to Boolean and
 * passed, with the message, to FavoriteUpdateRunnable.
 */
package app.ui.handlers;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class UserPageResultCallback implements BaseManager.ResultCallback {
    public final UserPageActivity activity;

    public UserPageResultCallback(UserPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String message, Object result) {
        Boolean liked = (Boolean) result;
        activity.runOnUiThread(new FavoriteUpdateRunnable(activity, message, liked));
    }
}
