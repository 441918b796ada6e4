package net.melronex.breakapp.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Overlay with a centred spinner that swallows touches while it is shown.
 */
public class LoadingView extends FrameLayout {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spinner keeps its own size and sits in the middle of the overlay.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the overlay at once.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the overlay at once.
     */
    public void hide() {
        // GONE also frees the overlay's layout space and stops it taking touches.
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, the first DOWN included, so nothing beneath gets a gesture while
        // the overlay is visible.
        return true;
    }
}
