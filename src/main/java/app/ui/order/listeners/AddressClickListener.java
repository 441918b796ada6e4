/*
 * Binds one address container to a click listener. Clicking any view it is attached to reports
 * that container, not the clicked view, to the order type activity.
 */
package app.ui.order.listeners;

import android.view.View;
import android.view.ViewGroup;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Forwards clicks to {@link OrderTypeActivity#onAddressClick(ViewGroup)} with the stored container.
 */
public final class AddressClickListener implements View.OnClickListener {

    public final OrderTypeActivity activity;
    public final ViewGroup container;

    public AddressClickListener(OrderTypeActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The handler gets the container captured at construction, so one activity method can
        // serve many address rows.
        activity.onAddressClick(container);
    }
}
