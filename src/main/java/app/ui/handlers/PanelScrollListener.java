/*
 * Mirrors the nearby scroll listener for resultsView. It scrolls horizontally to each animated
 * value until the fraction reaches 1, then posts a ScrollToTopRunnable after 400 ms, unless
 * userTouched is set.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.os.Handler;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class PanelScrollListener implements ValueAnimator.AnimatorUpdateListener
{
	public final MainActivity activity;


	public PanelScrollListener(final MainActivity mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public final void onAnimationUpdate(final ValueAnimator animation)
	{
		if (!activity.userTouched)
			if (animation.getAnimatedFraction() < 1)
				activity.resultsView.scrollTo((Integer)animation.getAnimatedValue(), 0);
			else
				new Handler().postDelayed(new ScrollToTopRunnable(activity), 400);
	}
}
