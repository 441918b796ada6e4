/*
 * Starts a reorder from a row in the orders list. It shows the loading view and fetches the page
 * for the order's user. OrderDataCallback carries the adapter and the original order through, so
 * the reply can rebuild the cart from it.
 */
package app.ui.menu;

import android.view.View;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;

import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;

public final class OrderClickListener implements View.OnClickListener {
    public final Order order;
    public final MenuMyOrdersActivity.OrdersAdapter owner;

    public OrderClickListener(MenuMyOrdersActivity.OrdersAdapter owner, Order order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        owner.activity.loadingView.show();
        ConsumerManager.getInstance().fetchUserPage(owner.activity, order.user,
                new OrderDataCallback(owner, order));
    }
}
