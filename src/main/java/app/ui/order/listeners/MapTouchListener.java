package app.ui.order.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Keeps the scroll view from intercepting touches while the map of {@link OrderTypeActivity} is dragged.
 */
public final class MapTouchListener implements View.OnTouchListener {

    public final OrderTypeActivity activity;
    public final ScrollView scrollView;

    public MapTouchListener(OrderTypeActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * On a move the scroll view stops intercepting, so a drag pans the map. On up or cancel
     * interception is allowed again. The map view always gets the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_MOVE) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        } else {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }
        return activity.mapView.onTouchEvent(event);
    }
}
