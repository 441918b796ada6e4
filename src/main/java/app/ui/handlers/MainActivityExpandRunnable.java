/*
 * Clears the activity's userTouched flag and animates an integer from 0 to 50 dp over 200 ms,
 * passing each frame to PanelScrollListener.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MainActivityExpandRunnable implements Runnable {
	public final MainActivity activity;
	public MainActivityExpandRunnable(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.userTouched = false;
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels: a density of 2.0 gives an end value of 100.
		final ValueAnimator va = ValueAnimator.ofInt(0, (int)(scale*50f));
		va.setDuration(200);
		va.addUpdateListener(new PanelScrollListener(activity));
		activity.userTouched = false;
		va.start();
	}
}
