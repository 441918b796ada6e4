/*
 * Scrolls the activity's nearbyScroll view horizontally to each animated value from a
 * ValueAnimator, and stops scrolling once the user has touched.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.os.Handler;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ContentScrollListener implements ValueAnimator.AnimatorUpdateListener
{
    public final MainActivity activity;


    public ContentScrollListener(final MainActivity mainActivity)
    {
        activity = mainActivity;
    }


    @Override
    public final void onAnimationUpdate(final ValueAnimator animator)
    {
        // The else belongs to the inner if: when the fraction reaches 1, no scroll is applied and
        // a NearbyScrollToTopRunnable is posted 400 ms later, unless userTouched is set.
        if (!activity.userTouched)
            if (animator.getAnimatedFraction() < 1)
                activity.nearbyScroll.scrollTo((Integer)animator.getAnimatedValue(), 0);
            else
                new Handler().postDelayed(new NearbyScrollToTopRunnable(activity), 400);
    }
}
