/*
 * Flags on the main activity that the user touched the view this is attached to, so pending
 * automatic scrolls leave it alone. Returning false lets the view handle the touch normally.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class ScrollTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public ScrollTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.activity.userTouched = true;
        return false;
    }
}
