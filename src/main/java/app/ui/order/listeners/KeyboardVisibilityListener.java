/*
 * Treats a large change in the scroll view's measured height on the address screen as the keyboard
 * opening or closing. The last height is kept in the scroll view's tag. When it shifts by more
 * than 100dp and no address field has focus, the map is shown. When a field has focus, the map is
 * hidden and the content view is padded below the close button.
 */
package app.ui.order.listeners;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Hides the map of {@link OrderAddressActivity} while an address field has focus and the keyboard changes the layout height.
 */
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OrderAddressActivity activity;
    public final ScrollView scrollView;
    public final float density;
    public final View contentView;
    public KeyboardVisibilityListener(OrderAddressActivity activity, ScrollView scrollView, float density, View contentView) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.density = density;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        int measuredHeight = scrollView.getMeasuredHeight();
        // The first nonzero height is only recorded as the baseline; nothing is toggled on that
        // pass.
        if (scrollView.getTag() == null && measuredHeight > 0) {
            scrollView.setTag(Integer.valueOf(measuredHeight));
        } else if (scrollView.getTag() != null
                && Math.abs(((Integer) scrollView.getTag()).intValue() - measuredHeight) > density * 100.0F) {
            // Example with density 3: a drop from 2000 to 1200 px exceeds 300 px, so 1200 becomes
            // the new baseline. A 200 px change would be ignored and keep the old baseline.
            scrollView.setTag(Integer.valueOf(measuredHeight));
            if (!activity.findViewById(R.id.name).hasFocus() && !activity.findViewById(R.id.address).hasFocus()
                    && !activity.findViewById(R.id.number).hasFocus() && !activity.findViewById(R.id.zipCode).hasFocus()
                    && !activity.findViewById(R.id.city).hasFocus() && !activity.findViewById(R.id.province).hasFocus()
                    && !activity.findViewById(R.id.country).hasFocus()) {
                activity.mapView.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.mapOverlay).setVisibility(View.GONE);
            } else {
                activity.mapView.setVisibility(View.INVISIBLE);
                int top = activity.findViewById(R.id.close).getTop();
                // The top padding equals the close button's bottom edge (top plus measured
                // height), so the content starts below that button.
                contentView.setPadding(0, activity.findViewById(R.id.close).getMeasuredHeight() + top, 0, 0);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
