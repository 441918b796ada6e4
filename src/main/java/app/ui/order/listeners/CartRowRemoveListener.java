/*
 * Runs when removal is confirmed: it drops the item from the order and its row from the container
 * at the same index, renumbers the rows that follow, then recomputes the discount and totals and
 * refreshes both labels.
 */
package app.ui.order.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;

import app.delivery.model.Order;
import app.delivery.model.OrderItem;

/**
 * Removes an item from the order.
 */
public final class CartRowRemoveListener implements DialogInterface.OnClickListener {

    public final OrderCartActivity activity;
    public final int position;

    public CartRowRemoveListener(OrderCartActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both removals use one index, so the items list and the container children must stay in
        // the same order.
        activity.order.items.remove(position);
        activity.itemsContainer.removeViewAt(position);

        // re-tag the buttons (previous tags no longer valid)
        for (int i = position; i < activity.itemsContainer.getChildCount(); i++) {
            View row = activity.itemsContainer.getChildAt(i);
            View layout = (View)row.findViewById(R.id.modify).getParent();
            layout.setTag(i);
        }

        // recalculate the totals
        long totals = 0;
        for (OrderItem item : activity.order.items) {
            totals += item.quantity * item.menuItem.price;
        }
        Order order = activity.order;
        order.totals = totals;
        // Amounts are in cents and the discount is truncated, e.g. 2500 with a rate of 0.1 gives
        // 250 off and totals of 2250.
        long discount = (int)((double)totals * activity.discountRate);
        order.discount = discount;
        order.totals = totals - discount;

        // update the discount
        LinearLayout discountRow = activity.discountRow;
        if (discount > 0) {
            TextView discountLabel = discountRow.findViewById(R.id.price);
            discountLabel.setText(String.format(Locale.getDefault(),
                    "- \u20ac %.02f", order.discount / 100d));
            discountRow.setVisibility(View.VISIBLE);
        }
        else {
            discountRow.setVisibility(View.GONE);
        }

        // update the totals (amount after the discount, as submitted)
        TextView totalsView = activity.findViewById(R.id.order_cart_totals);
        // This shows "€ 22.50" in the example above.
        totalsView.setText(String.format(Locale.getDefault(), "\u20ac %.02f", order.totals / 100d));
    }
}
