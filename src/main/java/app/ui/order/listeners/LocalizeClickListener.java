/*
 * Adapts a click into the order type activity's address localize handler, passing null instead of
 * the clicked view.
 */
package app.ui.order.listeners;

import android.view.View;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Forwards clicks to {@link OrderTypeActivity#onAddressLocalizeClick(View)}.
 */
public final class LocalizeClickListener implements View.OnClickListener {

    public final OrderTypeActivity activity;
    public LocalizeClickListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onAddressLocalizeClick(null);
    }
}
