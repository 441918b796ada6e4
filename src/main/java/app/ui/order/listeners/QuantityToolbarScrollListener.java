/*
 * Drives a toolbar from the scroll position of a stretchable header view. Crossing above half the
 * header layout's measured height shows the toolbar and, on API 23 and later, grows the spacer to
 * the status bar height and sets a light status bar; returning below half reverses both. No
 * toolbar title is set here. The toolbar's visibility serves as the state, so work happens only
 * when a crossing occurs.
 */
package app.ui.order.listeners;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;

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
    int scrollY = scrollView.getScrollY();
    scrollView.getScrollX();
    View decorView;
    int flags;
    // With a 400 px header the toolbar appears once scrollY is above 200.
    if ((scrollY > contentLayout.getMeasuredHeight() / 2) && (toolbar.getVisibility() != View.VISIBLE))
    {
      toolbar.setVisibility(View.VISIBLE);
      // Below API 23 the toolbar toggles, but the spacer and system UI flags stay as they are,
      // since LIGHT_STATUS_BAR requires API 23.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return;
      }
      // LAYOUT_FULLSCREEN lets content draw under the status bar, so growing the spacer to its
      // height keeps the toolbar's content clear of it.
      spacerView.getLayoutParams().height = activity.getStatusBarHeight();
      spacerView.requestLayout();
      decorView = activity.getWindow().getDecorView();
      flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    else
    {
      // At exactly half, or when the toolbar is already gone, nothing changes, so repeated scroll
      // events do no layout work.
      if ((scrollY >= contentLayout.getMeasuredHeight() / 2) || (toolbar.getVisibility() == View.GONE)) {
        return;
      }
      toolbar.setVisibility(View.GONE);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return;
      }
      // A zero-height spacer removes the offset once the toolbar is hidden.
      spacerView.getLayoutParams().height = 0;
      spacerView.requestLayout();
      decorView = activity.getWindow().getDecorView();
      flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
    decorView.setSystemUiVisibility(flags);
  }
}
