/*
 * Drives a titled toolbar from the scroll position of a stretchable header view. Once scrollY
 * passes half the header layout's measured height, it sets the toolbar title to the current item's
 * title, shows the toolbar and, on API 23 and later, sizes the spacer to the status bar height and
 * sets a light status bar. Scrolling back above half hides the toolbar, collapses the spacer and
 * drops the light flag. The toolbar's visibility serves as the state, so each transition runs once
 * per crossing.
 */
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
    int scrollY = scrollView.getScrollY();
    scrollView.getScrollX();
    View decorView;
    int flags;
    // With a 600 px header the toolbar appears once scrollY exceeds 300.
    if ((scrollY > contentLayout.getMeasuredHeight() / 2) && (toolbar.getVisibility() != View.VISIBLE))
    {
      ((TextView)toolbar.findViewById(R.id.title)).setText(activity.orderItem.menuItem.title);
      toolbar.setVisibility(View.VISIBLE);
      // Below API 23 only the toolbar changes, since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requires API
      // 23.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return;
      }
      spacerView.getLayoutParams().height = activity.getStatusBarHeight();
      spacerView.requestLayout();
      decorView = activity.getWindow().getDecorView();
      // LAYOUT_FULLSCREEN lets the layout draw under the status bar, which the spacer now offsets;
      // LIGHT_STATUS_BAR switches the status bar icons to dark.
      flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    else
    {
      // At exactly half, or when the toolbar is already gone, nothing changes, so repeated scroll
      // events do no extra layout work.
      if ((scrollY >= contentLayout.getMeasuredHeight() / 2) || (toolbar.getVisibility() == View.GONE)) {
        return;
      }
      toolbar.setVisibility(View.GONE);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return;
      }
      spacerView.getLayoutParams().height = 0;
      spacerView.requestLayout();
      decorView = activity.getWindow().getDecorView();
      // Same flags without LIGHT_STATUS_BAR, so the status bar icons turn light again.
      flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
    decorView.setSystemUiVisibility(flags);
  }
}
