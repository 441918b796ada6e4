/*
 * Touch listener for the map that forwards every event to the activity's map view while managing
 * whether the parent scroll view may intercept touches.
 */
package app.ui.order.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

public final class ScrollTouchListener
  implements View.OnTouchListener
{
  public final OrderAddressActivity activity;
  public final ScrollView scrollView;
  
  public ScrollTouchListener(OrderAddressActivity activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }
  
  // Keeps the parent scroll view from stealing drags on the map
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // MOVE blocks the parent from intercepting, so a drag pans the map instead of scrolling the
    // page; UP and CANCEL lift the block so later gestures scroll normally.
    int action = event.getAction();
    // DOWN changes nothing.
    if (action != MotionEvent.ACTION_UP)
    {
      if (action == MotionEvent.ACTION_MOVE) {
        scrollView.requestDisallowInterceptTouchEvent(true);
      } else if (action == MotionEvent.ACTION_CANCEL) {
        scrollView.requestDisallowInterceptTouchEvent(false);
      }
    }
    else
    {
      scrollView.requestDisallowInterceptTouchEvent(false);
    }
    // The map view's own onTouchEvent result is returned, so the map decides whether the event
    // counts as consumed.
    return activity.mapView.onTouchEvent(event);
  }
}
