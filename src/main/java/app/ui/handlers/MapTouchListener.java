/*
 * Marks on the activity that the user has touched the map; the scroll runnables check this flag
 * before scrolling. Returning false leaves the touch to normal handling.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public MapTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.userTouched = true;
        return false;
    }
}
