/*
 * Builds a one-item order position from the clicked menu item and opens the quantity screen with
 * it, passing along the current cart count, so the chosen quantity comes back to the menu screen
 * as an activity result.
 */
package app.ui.order.listeners;

import android.content.Intent;
import android.view.View;

import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;
import net.melronex.breakapp.ui.scenes.order.OrderQuantityActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.delivery.model.MenuItem;
import app.delivery.model.OrderItem;

import app.util.Logger;

/**
 * Opens the quantity screen for a menu item.
 */
public final class AddToCartListener implements View.OnClickListener {

    public final OrderMenuActivity menuActivity;
    public final MenuItem menuItem;

    public AddToCartListener(OrderMenuActivity activity, MenuItem item) {
        menuActivity = activity;
        menuItem = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(menuActivity, OrderQuantityActivity.class);
        // Quantity starts at 1; under org.json, putting null removes the key, so "notes" is left
        // out, as is "menu_item" when no item is set.
        JSONObject position = new JSONObject();
        try {
            position.put("quantity", 1L);
            position.put("menu_item", menuItem == null ? null : menuItem.toJson());
            position.put("notes", null);
        } catch (JSONException e) {
            String name = OrderItem.class.getName();
            Logger.logError(e, Logger.newBuilder("Unable to encode information: "), name, e);
            position = null;
        }
        intent.putExtra("order_position", position.toString());
        // The badge text must be a plain integer, since parseInt throws NumberFormatException
        // otherwise.
        intent.putExtra("cart_badge",
                Integer.parseInt(menuActivity.cartBadge.getText().toString()));
        menuActivity.startActivityForResult(intent, 3094);
    }
}
