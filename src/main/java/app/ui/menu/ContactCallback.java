/*
 * Receives the contact request's result and posts a ContactResult to the activity's UI thread,
 * passing on only the message.
 */
package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuContactActivity;

public final class ContactCallback implements BaseManager.ResultCallback {
    public final MenuContactActivity activity;

    public ContactCallback(MenuContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object data) {
        Boolean success = (Boolean) data;
        activity.runOnUiThread(new ContactResult(activity, message));
    }
}
