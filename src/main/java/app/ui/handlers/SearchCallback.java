/*
 * Forwards a search result, together with the userId to look for, to SearchResultUpdater on the UI
 * thread.
 */
package app.ui.handlers;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.MainActivity;

import app.image.BaseManager;

public final class SearchCallback implements BaseManager.ResultCallback {
	private final MainActivity activity;
	private final String userId;

	public SearchCallback(MainActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public final void onResult(String message, Object result) {
		// result must be an ArrayList or null, or the cast throws.
		ArrayList results = (ArrayList) result;
		activity.runOnUiThread(new SearchResultUpdater(activity, message, results, userId));
	}
}
