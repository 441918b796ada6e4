/*
 * Keeps the map container on the order type screen sized to the map's width on each global layout
 * pass. The last seen width lives in the map view's tag, which must already hold an Integer before
 * the first pass. The height is recomputed only when the width differs.
 */
package app.ui.order.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Resizes the map container of {@link OrderTypeActivity} whenever the width of the map changes.
 */
public final class TypeMapResizer implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OrderTypeActivity activity;
    public final View mapView;
    public final float density;
    public final ScrollView scrollView;
    public final View contentView;
    public final ViewGroup.LayoutParams layoutParams;

    public TypeMapResizer(OrderTypeActivity activity, View mapView, float density, ScrollView scrollView, View contentView, ViewGroup.LayoutParams layoutParams) {
        this.activity = activity;
        this.mapView = mapView;
        this.density = density;
        this.scrollView = scrollView;
        this.contentView = contentView;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onGlobalLayout() {
        int width = activity.mapView.getWidth();
        if (width != ((Integer) mapView.getTag()).intValue()) {
            mapView.setTag(Integer.valueOf(width));
            // Between 190dp and 500dp, at most half the scroll view height and the map width
            int height = (int) Math.max(190.0F * density, Math.min(density * 500.0F, Math.min(scrollView.getMeasuredHeight() / 2.0, width)));
            // Example with density 1.5, width 1000 px and a 1000 px scroll view: min(500, 1000) =
            // 500, under the 750 cap and over the 285 floor, so 500 px. Layout is requested only
            // when the measured height differs.
            if (contentView.getMeasuredHeight() != height) {
                layoutParams.height = height;
                contentView.requestLayout();
            }
        }
    }
}
