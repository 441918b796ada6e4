/*
 * Forwards the message and the result, cast to UserProfile, to an AccountPasswordResult run on the
 * activity's UI thread; this callback touches no views itself.
 */
package app.ui.menu;

import app.delivery.model.UserProfile;
import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuAccountPasswordActivity;

/**
 * Callback passing the password change result to the UI thread.
 */
public final class AccountPasswordResultCallback implements BaseManager.ResultCallback {
    public final MenuAccountPasswordActivity activity;

    public AccountPasswordResultCallback(MenuAccountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object result) {
        // A null result casts to a null profile without error.
        activity.runOnUiThread(new AccountPasswordResult(activity, (UserProfile) result, message));
    }
}
