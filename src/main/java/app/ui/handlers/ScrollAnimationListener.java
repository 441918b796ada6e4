/*
 * Drives the sideways nudge of the destination list. Each frame scrolls the list to the animated
 * value, and the end posts a ScrollResetRunnable after 400 ms. Once the user has touched, frames
 * stop scrolling.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.os.Handler;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;

    public ScrollAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        if (!activity.userTouched) {
            // The final frame, at fraction 1, does not scroll; it schedules the reset instead.
            if (valueAnimator.getAnimatedFraction() < 1.0f) {
                activity.destinationsView.scrollTo((Integer) valueAnimator.getAnimatedValue(), 0);
            } else {
                new Handler().postDelayed(new ScrollResetRunnable(activity), 400L);
            }
        }
    }
}
