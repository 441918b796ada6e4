package app.ui.handlers;

import app.delivery.model.Restaurant;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

/**
 * Hands a background task's result to UserPageRefreshTask on the UI thread, passing on the stored
 * flag telling whether a consumer was logged in.
 */
public final class UserPageBooleanCallback implements BaseManager.ResultCallback {
    public final UserPageActivity activity;
    public final boolean wasLoggedIn;

    public UserPageBooleanCallback(UserPageActivity activity, boolean wasLoggedIn) {
        this.activity = activity;
        this.wasLoggedIn = wasLoggedIn;
    }

    @Override
    public final void onResult(String message, Object result) {
        // The returned restaurant is cast but not passed on; a non-Restaurant result still throws
        // here.
        Restaurant place = (Restaurant) result;
        activity.runOnUiThread(new UserPageRefreshTask(activity, message, wasLoggedIn));
    }
}
