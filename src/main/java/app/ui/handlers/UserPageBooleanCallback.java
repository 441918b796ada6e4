package app.ui.handlers;

import app.delivery.model.Restaurant;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

/**
 * Hands a background task's result to UserPageRefreshTask on the UI thread, passing on the stored
 * flag.
 */
public final class UserPageBooleanCallback implements BaseManager.ResultCallback {
    public final UserPageActivity activity;
    public final boolean flag;

    public UserPageBooleanCallback(UserPageActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onResult(String taskId, Object retVal) {
        final UserPageActivity activity = this.activity;
        final boolean flag = this.flag;
        // The returned restaurant is cast but not passed on; a non-Restaurant result still throws
        // here.
        Restaurant ret = (Restaurant) retVal;
        activity.runOnUiThread(new UserPageRefreshTask(activity, taskId, flag));
    }
}
