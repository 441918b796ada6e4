/*
 * Handles taps on a cart row's modify control. It reads the row index from the parent layout's
 * tag, counts all units in the cart for the badge, and records the edited position in the
 * activity. Only then does it start the quantity screen for a result.
 */
package app.ui.order.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Iterator;

import app.delivery.model.OrderItem;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;
import net.melronex.breakapp.ui.scenes.order.OrderQuantityActivity;

/**
 * Opens {@link OrderQuantityActivity} for the cart item whose position is stored in the parent's tag.
 */
public final class EditQuantityClickListener implements View.OnClickListener {

    public final OrderCartActivity activity;

    public EditQuantityClickListener(OrderCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The index comes from the tag the edit toggle sets. The parent must be a LinearLayout
        // whose tag holds an Integer.
        int position = (Integer) ((LinearLayout) v.getParent()).getTag();
        if (position >= 0 && position < activity.order.items.size()) {
            int itemCount = 0;
            Iterator<OrderItem> iterator = activity.order.items.iterator();
            while (iterator.hasNext()) {
                // Sums quantities, not rows: two items with quantities 2 and 3 give a badge of 5.
                itemCount = (int) (itemCount + iterator.next().quantity);
            }
            Intent intent = new Intent(activity, OrderQuantityActivity.class);
            intent.putExtra("order_position", activity.order.items.get(position).toJson().toString());
            intent.putExtra("cart_badge", itemCount);
            activity.editPosition = position;
            // Request code 4334 identifies this screen's result when it comes back.
            activity.startActivityForResult(intent, 4334);
        }
    }
}
