/*
 * Starts a 200 ms animation of the destination list's horizontal scroll from 0 to 50dp. The touch
 * flag is cleared so that ScrollAnimationListener moves the list until the user touches it.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ScrollAnimationStarter implements Runnable {
    public final MainActivity activity;

    public ScrollAnimationStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.userTouched = false;
        // Nudge the destination list sideways by 50dp, then scroll it back
        ValueAnimator va = ValueAnimator.ofInt(0, (int) (activity.getResources().getDisplayMetrics().density * 50.0f));
        // At density 3, the animation runs from 0 to 150 px.
        va.setDuration(200);
        va.addUpdateListener(new ScrollAnimationListener(activity));
        activity.userTouched = false;
        va.start();
    }
}
