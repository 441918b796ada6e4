/*
 * Keeps the map height of the address screen in step with its width on each global layout pass.
 * The last seen width is stored in the map view's tag, so the height is recomputed only when that
 * width changes.
 */
package app.ui.order.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Resizes the map container of {@link OrderAddressActivity} whenever the width of the map changes.
 */
public final class AddressMapResizer implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OrderAddressActivity activity;
    public final float density;
    public final ScrollView scrollView;
    public final View mapView;
    public final ViewGroup.LayoutParams layoutParams;
    public AddressMapResizer(OrderAddressActivity activity, float density, ScrollView scrollView, View mapView, ViewGroup.LayoutParams layoutParams) {
        this.activity = activity;
        this.density = density;
        this.scrollView = scrollView;
        this.mapView = mapView;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onGlobalLayout() {
        int width = activity.mapView.getWidth();
        // A null tag marks the first pass. After that, an unchanged width returns early, so
        // repeated layout passes with the same width do no work.
        if (activity.mapView.getTag() == null || width != ((Integer) activity.mapView.getTag()).intValue()) {
            activity.mapView.setTag(Integer.valueOf(width));
            // Between 190dp and 500dp, at most half the scroll view height and the map width
            int height = (int) Math.max(190.0F * density, Math.min(density * 500.0F, Math.min(scrollView.getMeasuredHeight() / 2.0, width)));
            // Example with density 2, width 800 px and a 1200 px scroll view: min(600, 800) = 600,
            // which is under the 1000 cap and over the 380 floor, so the height is 600 px. Layout
            // is requested only when the measured height differs.
            if (mapView.getMeasuredHeight() != height) {
                layoutParams.height = height;
                mapView.requestLayout();
            }
        }
    }
}
