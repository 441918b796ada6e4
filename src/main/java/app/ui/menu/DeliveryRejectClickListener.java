package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Saves the order as "rejected" when the dialog is confirmed, with the loading view shown until
 * the save callback runs.
 */
public final class DeliveryRejectClickListener implements DialogInterface.OnClickListener {
    public final MenuDeliveryActivity activity;
    public final Order order;
    public final int position;

    public DeliveryRejectClickListener(MenuDeliveryActivity activity, Order order, int position) {
        this.activity = activity;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The loading view is shown before the save starts, so it is already up when the reply
        // arrives.
        activity.loadingView.show();
        // This is the same call as the delivered confirmation, but with status "rejected" and
        // DeliveryToggleCallback holding the row position.
        ConsumerManager.getInstance().saveDelivery(
                activity, order, ConsumerManager.getInstance().userDelivery,
                "rejected", new DeliveryToggleCallback(activity, position));
    }
}
