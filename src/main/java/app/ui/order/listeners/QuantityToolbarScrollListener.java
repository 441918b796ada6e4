package app.ui.order.listeners;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;

/**
 * Scroll listener that toggles the order-menu toolbar around half the header height.
 */
public final class QuantityToolbarScrollListener
  implements ViewTreeObserver.OnScrollChangedListener
{
  public final OrderMenuActivity activity;
  public final StretchTopScrollView scrollView;
  public final ConstraintLayout contentLayout;
  public final CustomToolbar toolbar;
  public final View spacerView;
  
  public QuantityToolbarScrollListener(OrderMenuActivity activity, StretchTopScrollView scrollView, ConstraintLayout contentLayout, CustomToolbar toolbar, View spacerView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.spacerView = spacerView;
  }
  
  // Shows the toolbar once the header is scrolled past its middle and hides it again above it
  @Override
  public final void onScrollChanged()
  {
    OrderMenuActivity menuActivity = this.activity;
    StretchTopScrollView scroll = this.scrollView;
    ConstraintLayout header = this.contentLayout;
    CustomToolbar bar = this.toolbar;
    View spacer = this.spacerView;
    int scrollY = scroll.getScrollY();
    // The return value is ignored.
    scroll.getScrollX();
    View decorView;
    int flags;
    // 0 is View.VISIBLE. With a 400 px header the toolbar appears once scrollY is above 200.
    if ((scrollY > header.getMeasuredHeight() / 2) && (bar.getVisibility() != 0))
    {
      bar.setVisibility(0);
      // Below API 23 only visibility changes; the spacer and system UI flags stay as they are.
      if (Build.VERSION.SDK_INT < 23) {
        return;
      }
      // The spacer pads the toolbar below the status bar while it is shown.
      spacer.getLayoutParams().height = menuActivity.getStatusBarHeight();
      spacer.requestLayout();
      decorView = menuActivity.getWindow().getDecorView();
      // 9472 = LAYOUT_STABLE | LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR (256 + 1024 + 8192).
      flags = 9472;
    }
    else
    {
      // Exactly at the midpoint neither branch changes anything; this gap avoids flicker.
      if ((scrollY >= header.getMeasuredHeight() / 2) || (bar.getVisibility() == 8)) {
        return;
      }
      bar.setVisibility(8);
      if (Build.VERSION.SDK_INT < 23) {
        return;
      }
      spacer.getLayoutParams().height = 0;
      spacer.requestLayout();
      decorView = menuActivity.getWindow().getDecorView();
      // 1280 = LAYOUT_STABLE | LAYOUT_FULLSCREEN, which drops the light status bar flag.
      flags = 1280;
    }
    decorView.setSystemUiVisibility(flags);
  }
}
