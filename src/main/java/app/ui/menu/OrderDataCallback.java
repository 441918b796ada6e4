/*
 * Receives the fetched page as a Restaurant. It posts an OrderRedoResult to the UI thread with the
 * message, that restaurant and the original order, so the old items can be matched against the
 * current menu.
 */
package app.ui.menu;

import app.delivery.model.Order;
import app.delivery.model.Restaurant;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;

public final class OrderDataCallback implements BaseManager.ResultCallback {
    public final Order order;
    public final MenuMyOrdersActivity.OrdersAdapter owner;

    public OrderDataCallback(MenuMyOrdersActivity.OrdersAdapter owner, Order order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onResult(String message, Object data) {
        Restaurant restaurant = (Restaurant) data;
        owner.activity.runOnUiThread(new OrderRedoResult(owner, message, restaurant, order));
    }
}
