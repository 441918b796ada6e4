package app.ui.handlers;

import android.animation.ValueAnimator;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Animates the content offset from 0 to 50dp over 200 ms, with the touch flag cleared.
 */
public final class MapPanelAnimator implements Runnable {
	private final MainActivity activity;

	public MapPanelAnimator(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.userTouched = false;
		// 50dp in pixels, for example 150 px at density 3.0.
		final ValueAnimator valueAnimation = ValueAnimator.ofInt(0, (int) (activity.getResources().getDisplayMetrics().density * 50.0f));
		valueAnimation.setDuration(200L);
		valueAnimation.addUpdateListener(new ContentScrollListener(activity));

		activity.userTouched = false;
		valueAnimation.start();
	}
}
