/*
 * Shows or hides the user page's toolbar as the stretch-top scroll view crosses half the measured
 * height of the given layout. On API 23 and above, showing also sets the spacer to the status bar
 * height and switches to a light status bar. Hiding collapses the spacer and drops the light flag.
 * Both keep the layout-fullscreen and layout-stable flags.
 */
package app.ui.handlers;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;

public final class ScrollToolbarListener implements ViewTreeObserver.OnScrollChangedListener {
    public final UserPageActivity activity;
    public final StretchTopScrollView scrollView;
    public final ConstraintLayout layout;
    public final CustomToolbar toolbar;
    public final View spacer;

    public ScrollToolbarListener(UserPageActivity activity, StretchTopScrollView scrollView, ConstraintLayout layout, CustomToolbar toolbar, View spacer) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.layout = layout;
        this.toolbar = toolbar;
        this.spacer = spacer;
    }

    @Override
    public final void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        // The visibility checks make each change happen once per crossing. With a 600 px layout,
        // scrolling to 301 shows the toolbar, 299 hides it, and exactly 300 changes nothing.
        if (scrollY > layout.getMeasuredHeight() / 2 && toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
            // The light status bar flag is available only from API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                spacer.getLayoutParams().height = activity.getStatusBarHeight();
                spacer.requestLayout();
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else if (scrollY < layout.getMeasuredHeight() / 2 && toolbar.getVisibility() != View.GONE) {
            toolbar.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 23) {
                spacer.getLayoutParams().height = 0;
                spacer.requestLayout();
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
}
