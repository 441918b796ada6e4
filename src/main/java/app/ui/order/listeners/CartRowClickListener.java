/*
 * Asks the user to confirm removing a cart row and, on confirmation, hands the row index to
 * CartRowRemoveListener.
 */
package app.ui.order.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;

/**
 * Confirmation to remove an item from the list.
 */
public final class CartRowClickListener implements View.OnClickListener {

    public final OrderCartActivity activity;

    public CartRowClickListener(OrderCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LinearLayout layout = (LinearLayout)v.getParent();
        // The row index is the tag on the clicked view's parent layout, which
        // CartRowRemoveListener renumbers after each removal.
        int position = (Integer)layout.getTag();
        // An index outside the order's items is ignored without showing a dialog.
        if ((position < 0) || (position >= activity.order.items.size())) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.order_removeItem)
                .setPositiveButton(R.string.label_remove,
                        new CartRowRemoveListener(activity, position))
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }
}
