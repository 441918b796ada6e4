/*
 * Rebuilds the cart from a past order on the UI thread once the restaurant's current page has
 * loaded. Each old item is looked up by category uid and then item uid, then copied with its
 * quantity and notes at the current price. If any item is missing or any price differs, a dialog
 * explains the changes and OK continues through OrderTypeConfirmListener; otherwise the order-type
 * screen opens at once. A load failure shows the message.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.consumer.ConsumerManager;
import app.delivery.model.MenuCategory;
import app.delivery.model.MenuItem;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.delivery.model.Restaurant;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

public final class OrderRedoResult implements Runnable {
    public final MenuMyOrdersActivity.OrdersAdapter owner;
    public final String message;
    public final Restaurant restaurant;
    public final Order order;

    public OrderRedoResult(MenuMyOrdersActivity.OrdersAdapter owner, String message, Restaurant restaurant,
                    Order order) {
        this.owner = owner;
        this.message = message;
        this.restaurant = restaurant;
        this.order = order;
    }

    @Override
    public void run() {
        owner.activity.loadingView.hide();

        AlertDialog.Builder dialog;
        DialogInterface.OnClickListener listener;

        if (message == null && restaurant != null) {
            // A new Order replaces any previous cart, so items from an earlier cart are dropped
            // before the copy starts.
            ConsumerManager.getInstance().cart = new Order();
            ConsumerManager.getInstance().cart.user = restaurant;
            boolean unavailableItems = false;
            boolean priceChanged = false;

            // add all current items with the same quantity,
            // if not available inform the user with a popup
            for (OrderItem oi : order.items) {
                boolean found = false;

                // order.user is restaurant: the one the current menu was just loaded into, while
                // oi.menuItem keeps the old item with its old price.
                for (MenuCategory mc : order.user.menuCategories) {
                    // ignore categories which don't match
                    if (oi.menuItem.menuCategoryId.compareTo(mc.uid) != 0) {
                        continue;
                    }

                    for (MenuItem mi : mc.items) {
                        // ignore menu items which don't match
                        if (mi.uid.compareTo(oi.menuItem.uid) != 0) {
                            continue;
                        }

                        OrderItem newItem = new OrderItem();
                        newItem.menuItem = mi;
                        newItem.quantity = oi.quantity;
                        newItem.notes = oi.notes;

                        // The flag stays true once set, so one differing price, such as an old 5.0
                        // against a new 5.5, is enough to trigger the dialog.
                        priceChanged = priceChanged == true || mi.price != oi.menuItem.price;
                        ConsumerManager.getInstance().cart.items.add(newItem);
                        Order delivery = ConsumerManager.getInstance().cart;
                        // Totals use the current price, so two items at 4.5 add 9.0 no matter what
                        // the old order charged.
                        delivery.totals += newItem.quantity * newItem.menuItem.price;
                        found = true;
                    }

                    // The search stops after the first category that holds the item.
                    if (found == true) {
                        break;
                    }
                }

                // An item counts as missing when its category is absent or holds no item with that
                // uid, and it is left out of the new cart.
                if (found == false) {
                    unavailableItems = true;
                }
            }

            if (unavailableItems == true || priceChanged == true) {
                dialog = new AlertDialog.Builder(owner.activity).setTitle(R.string.app_name)
                        .setMessage(R.string.order_redoChanges);
                listener = new OrderTypeConfirmListener(owner, restaurant);
            } else {
                // These are the same steps as OrderTypeConfirmListener, applied directly because
                // nothing needs confirming.
                ConsumerManager.getInstance().selectedRestaurant = restaurant;
                ConsumerManager.getInstance().zone = null;
                owner.activity.startActivity(new Intent(owner.activity, OrderTypeActivity.class));
                // Returning here skips the shared dialog code below.
                return;
            }
        } else {
            dialog = new AlertDialog.Builder(owner.activity).setTitle(R.string.app_name)
                    .setMessage(message);
            listener = null;
        }

        // On failure the listener is null, so OK only dismisses the dialog.
        dialog.setPositiveButton(R.string.label_ok, listener).show();
    }
}
