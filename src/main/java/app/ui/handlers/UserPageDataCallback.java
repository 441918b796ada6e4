/*
 * Relays a recharge result to the UI thread. The result is cast to Boolean and passed, with the
 * message, to RechargeResultRunnable.
 */
package app.ui.handlers;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class UserPageDataCallback implements BaseManager.ResultCallback {
    public final UserPageActivity activity;

    public UserPageDataCallback(UserPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String message, Object result) {
        Boolean success = (Boolean) result;
        activity.runOnUiThread(new RechargeResultRunnable(activity, message, success));
    }
}
