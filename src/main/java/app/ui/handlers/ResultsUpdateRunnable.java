/*
 * Applies a finished search result on the UI thread. It hides the loading view, copies the
 * consumer manager's zones into a new list on the activity, and asks the user to log in again when
 * the session has no consumer. It then either adds the results to the activity's places and shows
 * the first page, or reveals the error view. Every change to the activity's state happens while
 * holding the activity's lock.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

import app.consumer.ConsumerManager;

public final class ResultsUpdateRunnable implements Runnable {
	public final MainActivity activity;
	final public boolean showExpiredDialog;
	final public ArrayList results;
	public ResultsUpdateRunnable(MainActivity activity, boolean showExpiredDialog, ArrayList results) {
		this.activity = activity;
		this.showExpiredDialog = showExpiredDialog;
		this.results = results;
	}
	@Override
	public void run() {
		activity.loadingView.hide();
		synchronized(activity.lock) {
			activity.zones = new ArrayList<>();
			activity.zones.addAll(ConsumerManager.getInstance().zones);
			if(showExpiredDialog) {
				// check for session expiry first
				if(ConsumerManager.getInstance().consumer == null) {
					new AlertDialog.Builder(activity)
					.setTitle(R.string.app_name)
					.setMessage(R.string.user_sessionExpired)
					.setPositiveButton(R.string.login, new LoginRedirectClickListener(activity))
					.setNegativeButton(R.string.label_cancel, null)
					.show();
				}
			}
			// A null or empty result list counts as a failure and shows the error view.
			if(results != null && results.size() > 0) {
				activity.results = results;
				activity.places.addAll(results);
				activity.updatePlaces();
				// A reload keeps the current position and page; only a first load resets them to
				// position 0 and page 1.
				if(!activity.reloading) {
					activity.position = 0;
					activity.showPage(1);
				}
			} else {
				activity.findViewById(R.id.errorView).setVisibility(View.VISIBLE);
			}
		}
	}
}
