package app.ui.order.listeners;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderQuantityActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;

/**
 * Same threshold logic as QuantityToolbarScrollListener, but it also sets the toolbar title.
 */
public final class QuantityScrollListener
  implements ViewTreeObserver.OnScrollChangedListener
{
  public final OrderQuantityActivity activity;
  public final StretchTopScrollView scrollView;
  public final ConstraintLayout contentLayout;
  public final CustomToolbar toolbar;
  public final View spacerView;
  
  public QuantityScrollListener(OrderQuantityActivity activity, StretchTopScrollView scrollView, ConstraintLayout contentLayout, CustomToolbar toolbar, View spacerView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.spacerView = spacerView;
  }
  
  // Shows the titled toolbar once the header is scrolled past its middle and hides it again above it
  @Override
  public final void onScrollChanged()
  {
    OrderQuantityActivity quantityActivity = this.activity;
    StretchTopScrollView scroll = this.scrollView;
    ConstraintLayout header = this.contentLayout;
    CustomToolbar bar = this.toolbar;
    View spacer = this.spacerView;
    int scrollY = scroll.getScrollY();
    // The return value is ignored.
    scroll.getScrollX();
    View decorView;
    int flags;
    if ((scrollY > header.getMeasuredHeight() / 2) && (bar.getVisibility() != 0))
    {
      ((TextView)bar.findViewById(R.id.title)).setText(quantityActivity.orderItem.menuItem.title);
      bar.setVisibility(0);
      // Below API 23 only the toolbar changes; the spacer and status bar flags are left as they
      // are.
      if (Build.VERSION.SDK_INT < 23) {
        return;
      }
      spacer.getLayoutParams().height = quantityActivity.getStatusBarHeight();
      spacer.requestLayout();
      decorView = quantityActivity.getWindow().getDecorView();
      // 9472 = LAYOUT_STABLE | LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR.
      flags = 9472;
    }
    else
    {
      // With a 300 px header, scrollY of 150 keeps the current state, and below 150 it hides.
      if ((scrollY >= header.getMeasuredHeight() / 2) || (bar.getVisibility() == 8)) {
        return;
      }
      bar.setVisibility(8);
      if (Build.VERSION.SDK_INT < 23) {
        return;
      }
      spacer.getLayoutParams().height = 0;
      spacer.requestLayout();
      decorView = quantityActivity.getWindow().getDecorView();
      // 1280 = LAYOUT_STABLE | LAYOUT_FULLSCREEN, without the light status bar.
      flags = 1280;
    }
    decorView.setSystemUiVisibility(flags);
  }
}
