/*
 * Handles OK on a delivery confirmation dialog. It shows the loading view, then asks
 * ConsumerManager to save the order with the manager's userDelivery and the string "delivery". It
 * hands the row position to DeliverySavedCallback so the result can be tied to that row.
 */
package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class DeliveryConfirmListener implements DialogInterface.OnClickListener {
    public final MenuDeliveryActivity activity;
    public final Order order;
    public final int position;

    public DeliveryConfirmListener(MenuDeliveryActivity activity, Order order, int position) {
        this.activity = activity;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadingView.show();
        ConsumerManager.getInstance().saveDelivery(
                activity, order, ConsumerManager.getInstance().userDelivery,
                "delivery", new DeliverySavedCallback(activity, position));
    }
}
