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
    OrderAddressActivity addressActivity = this.activity;
    ScrollView scroll = this.scrollView;
    int action = event.getAction();
    // Actions: 1 is UP, 2 is MOVE, 3 is CANCEL. DOWN (0) changes nothing.
    if (action != 1)
    {
      if (action == 2) {
        scroll.requestDisallowInterceptTouchEvent(true);
      } else if (action == 3) {
        scroll.requestDisallowInterceptTouchEvent(false);
      }
    }
    else
    {
      scroll.requestDisallowInterceptTouchEvent(false);
    }
    // Every event is forwarded to the map, and its result decides consumption.
    return addressActivity.mapView.onTouchEvent(event);
  }
}
