/*
 * Posts a WorkplacesLoadTask with the message and the result, cast to a raw ArrayList, to the
 * activity's UI thread; the cast happens on the calling thread.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuWorkplacesActivity;

/**
 * Callback passing the loaded workplaces to the UI thread.
 */
public final class WorkplacesResultCallback implements BaseManager.ResultCallback {
    public final MenuWorkplacesActivity activity;

    public WorkplacesResultCallback(MenuWorkplacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object result) {
        activity.runOnUiThread(new WorkplacesLoadTask(activity, message, (ArrayList) result));
    }
}
