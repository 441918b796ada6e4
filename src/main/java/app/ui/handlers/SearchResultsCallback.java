package app.ui.handlers;

import java.util.ArrayList;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Passes a list of search results to ResultsUpdateRunnable on the UI thread, together with the
 * stored flag.
 */
public final class SearchResultsCallback implements BaseManager.ResultCallback {
    public final MainActivity activity;
    public final boolean flag;

    public SearchResultsCallback(MainActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onResult(String taskId, Object retVal) {
        MainActivity activity = this.activity;
        final boolean flag = this.flag;
        // Throws ClassCastException if the result is not an ArrayList.
        ArrayList ret = (ArrayList) retVal;
        activity.runOnUiThread(new ResultsUpdateRunnable(activity, flag, ret));
    }
}
