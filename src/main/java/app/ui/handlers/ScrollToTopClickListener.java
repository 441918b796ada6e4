/*
 * Click listener that sends a stretch-top scroll view straight back to the top, without animation,
 * and hides an overlay frame. The clicked view itself is ignored.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

public final class ScrollToTopClickListener implements View.OnClickListener {

    public final StretchTopScrollView scrollView;
    public final FrameLayout overlay;

    @Override
    public final void onClick(final View view) {
        this.scrollView.setScrollY(0);
        this.overlay.setVisibility(View.GONE);
    }

    public ScrollToTopClickListener(final StretchTopScrollView scrollView,
            final FrameLayout overlay) {
        this.scrollView = scrollView;
        this.overlay = overlay;
    }

}
