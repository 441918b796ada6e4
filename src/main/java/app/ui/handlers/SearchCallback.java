package app.ui.handlers;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.MainActivity;

import app.image.BaseManager;

/**
 * Search results arrive off the UI thread, so they are handed to SearchResultUpdater through
 * runOnUiThread.
 */
public final class SearchCallback implements BaseManager.ResultCallback {
	private final MainActivity activity;
	private final String keyword;

	public SearchCallback(MainActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public final void onResult(String paramString, Object paramObject) {
		MainActivity activity = this.activity;
		String keyword = this.keyword;
		// The result object is expected to be an ArrayList, or null when a message is passed.
		ArrayList results = (ArrayList) paramObject;
		activity.runOnUiThread(new SearchResultUpdater(activity, paramString, results, keyword));
	}
}
