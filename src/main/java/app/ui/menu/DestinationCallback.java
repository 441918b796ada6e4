/*
 * Forwards the outcome of a destination request to the UI thread as a DestinationErrorResult,
 * passing only the message, where a null message counts as success.
 */
package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationCallback implements BaseManager.ResultCallback {
    public final MenuDestinationActivity activity;

    public DestinationCallback(MenuDestinationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object data) {
        Boolean success = (Boolean) data;
        activity.runOnUiThread(new DestinationErrorResult(activity, message));
    }
}
