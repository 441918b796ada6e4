package app.ui.order.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;

/**
 * Toggles the edit mode of the cart items in {@link OrderCartActivity}.
 */
public final class ToggleEditClickListener implements View.OnClickListener {

    public final OrderCartActivity activity;
    public ToggleEditClickListener(OrderCartActivity activity) {
        this.activity = activity;
    }

    /**
     * Flips edit mode, then updates every row except the last child of the container.
     */
    @Override
    public void onClick(View v) {
        activity.canModifyItems ^= true;
        for (int i = 0; i < activity.itemsContainer.getChildCount() - 1; i++) {
            LinearLayout childAt = (LinearLayout) activity.itemsContainer.getChildAt(i);
            ((View) childAt.findViewById(R.id.modify).getParent()).setTag(Integer.valueOf(i));
            View modifyView = childAt.findViewById(R.id.modify);
            boolean editMode = activity.canModifyItems;
            int deleteVisibility = 8;
            modifyView.setVisibility(editMode ? 0 : 8);
            childAt.findViewById(R.id.modify).setOnClickListener(activity.checkoutClickListener);
            View deleteView = childAt.findViewById(R.id.delete);
            if (activity.canModifyItems) {
                deleteVisibility = 0;
            }
            deleteView.setVisibility(deleteVisibility);
            childAt.findViewById(R.id.delete).setOnClickListener(activity.cartClickListener);
        }
        ((TextView) activity.findViewById(R.id.other)).setText(activity.canModifyItems ? R.string.label_done : R.string.label_modify);
    }
}
