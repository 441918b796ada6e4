/*
 * Handles OK on the reorder-changes dialog. It makes the restaurant the selected one on
 * ConsumerManager, clears the zone, and opens the order-type screen. The cart built by
 * OrderRedoResult is kept, so the user continues with the adjusted items and totals.
 */
package app.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;

import app.consumer.ConsumerManager;
import app.delivery.model.Restaurant;

import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

public final class OrderTypeConfirmListener implements DialogInterface.OnClickListener {
    public final Restaurant restaurant;
    public final MenuMyOrdersActivity.OrdersAdapter owner;

    public OrderTypeConfirmListener(MenuMyOrdersActivity.OrdersAdapter owner, Restaurant restaurant) {
        this.owner = owner;
        this.restaurant = restaurant;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConsumerManager.getInstance().selectedRestaurant = restaurant;
        ConsumerManager.getInstance().zone = null;
        owner.activity.startActivity(new Intent(owner.activity, OrderTypeActivity.class));
    }
}
