package app.ui.handlers;

import java.util.ArrayList;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Passes a list of search results to ResultsUpdateRunnable on the UI thread, together with the
 * flag telling whether a consumer was logged in.
 */
public final class SearchResultsCallback implements BaseManager.ResultCallback {
    public final MainActivity activity;
    public final boolean wasLoggedIn;

    public SearchResultsCallback(MainActivity activity, boolean wasLoggedIn) {
        this.activity = activity;
        this.wasLoggedIn = wasLoggedIn;
    }

    @Override
    public final void onResult(String message, Object result) {
        // Throws ClassCastException if the result is not an ArrayList.
        ArrayList results = (ArrayList) result;
        activity.runOnUiThread(new ResultsUpdateRunnable(activity, wasLoggedIn, results));
    }
}
