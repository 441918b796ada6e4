/*
 * Adapts a view click into the order type activity's address-add handler, so the handler can be
 * registered as a plain click listener.
 */
package app.ui.order.listeners;

import android.view.View;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Forwards clicks to {@link OrderTypeActivity#onAddressAddClick(View)}.
 */
public final class AddAddressClickListener implements View.OnClickListener {

    public final OrderTypeActivity activity;

    public AddAddressClickListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not passed on; the handler receives null.
        activity.onAddressAddClick(null);
    }
}
