/*
 * Lets a button recenter the address screen's map through the same method the geocoding and
 * style-loaded callbacks call, passing null as the view.
 */
package app.ui.order.listeners;

import android.view.View;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Forwards clicks to {@link OrderAddressActivity#resetMapCenter(View)}.
 */
public final class ResetMapCenterClickListener implements View.OnClickListener {
    public final OrderAddressActivity activity;
    public ResetMapCenterClickListener(OrderAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetMapCenter(null);
    }
}
