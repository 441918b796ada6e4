/*
 * Reacts to each scroll of the order type screen in three steps. It swaps the anchor view for its
 * sticky copy once the anchor's top passes under the status bar, and toggles the toolbar once the
 * scroll passes half the map's height. Last, it sets the sticky copy's top margin below the status
 * bar, adding the sticky offset while the toolbar shows.
 */
package app.ui.order.listeners;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;

/**
 * Swaps the anchor view for its sticky copy and shows the toolbar while {@link OrderTypeActivity} scrolls.
 */
public final class ScrollStickyListener implements ViewTreeObserver.OnScrollChangedListener {

    public final OrderTypeActivity activity;
    public final ScrollView scrollView;
    public final View anchorView;
    public final View stickyView;
    public final CustomToolbar toolbar;
    public final View spacerView;
    public final int stickyOffset;

    public ScrollStickyListener(OrderTypeActivity activity, ScrollView scrollView, View anchorView, View stickyView, CustomToolbar toolbar, View spacerView, int stickyOffset) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.anchorView = anchorView;
        this.stickyView = stickyView;
        this.toolbar = toolbar;
        this.spacerView = spacerView;
        this.stickyOffset = stickyOffset;
    }

    @Override
    public void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        // The visibility checks make each swap happen once per crossing rather than on every
        // scroll event. When the distance equals the status bar height exactly, neither branch
        // runs and the current state stays.
        if (anchorView.getTop() - scrollY < activity.getStatusBarHeight() && anchorView.getVisibility() == View.VISIBLE) {
            anchorView.setVisibility(View.INVISIBLE);
            stickyView.setVisibility(View.VISIBLE);
        } else if (anchorView.getTop() - scrollY > activity.getStatusBarHeight() && anchorView.getVisibility() != View.VISIBLE) {
            anchorView.setVisibility(View.VISIBLE);
            stickyView.setVisibility(View.GONE);
        }
        // Example: with a 600 px map, the toolbar appears past scrollY 300 and hides below it; at
        // exactly 300 nothing changes.
        if (scrollY > activity.mapView.getMeasuredHeight() / 2 && toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
            // On API 23 and later, the spacer takes the status bar height while the toolbar shows
            // and returns to 0 when it hides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                spacerView.getLayoutParams().height = activity.getStatusBarHeight();
                spacerView.requestLayout();
            }
        } else if (scrollY < activity.mapView.getMeasuredHeight() / 2 && toolbar.getVisibility() != View.GONE) {
            toolbar.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                spacerView.getLayoutParams().height = 0;
                spacerView.requestLayout();
            }
        }
        // Computed after the toolbar update, so the margin matches the toolbar state set in this
        // same call.
        int topMargin = activity.getStatusBarHeight() + (toolbar.getVisibility() != View.VISIBLE ? 0 : stickyOffset);
        ((FrameLayout.LayoutParams) stickyView.getLayoutParams()).topMargin = topMargin;
    }
}
