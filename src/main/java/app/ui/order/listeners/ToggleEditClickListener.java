/*
 * Flips the cart's edit mode and updates the item rows to match. In each row, the modify and
 * delete controls become visible or gone and get the activity's shared click listeners. The modify
 * control's parent is tagged with the row index that the quantity editor reads. The header button
 * text then switches between done and modify.
 */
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

    @Override
    public void onClick(View v) {
        activity.canModifyItems ^= true;
        // The loop stops before the last child, so the container's final child is left untouched.
        for (int i = 0; i < activity.itemsContainer.getChildCount() - 1; i++) {
            LinearLayout row = (LinearLayout) activity.itemsContainer.getChildAt(i);
            ((View) row.findViewById(R.id.modify).getParent()).setTag(Integer.valueOf(i));
            View modifyView = row.findViewById(R.id.modify);
            // Both controls follow the same flag, so modify and delete always show or hide
            // together.
            boolean editMode = activity.canModifyItems;
            int deleteVisibility = View.GONE;
            modifyView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.modify).setOnClickListener(activity.modifyClickListener);
            View deleteView = row.findViewById(R.id.delete);
            if (activity.canModifyItems) {
                deleteVisibility = View.VISIBLE;
            }
            deleteView.setVisibility(deleteVisibility);
            row.findViewById(R.id.delete).setOnClickListener(activity.deleteClickListener);
        }
        ((TextView) activity.findViewById(R.id.other)).setText(activity.canModifyItems ? R.string.label_done : R.string.label_modify);
    }
}
