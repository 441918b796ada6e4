/*
 * Toggles which menu category is expanded inside a list container: clicking the selected category
 * collapses it, and clicking another one selects it. Children tagged with a MenuCategory are
 * headers whose price field shows one of two arrow glyphs. Children tagged with a String are rows
 * that stay visible only when the tag equals the selected category's uid.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

import app.delivery.model.MenuCategory;

public final class SelectionClickListener implements View.OnClickListener {
	public final UserPageActivity activity;
	public final MenuCategory item;
	public final LinearLayout container;
	public SelectionClickListener(UserPageActivity activity, MenuCategory item, LinearLayout container) {
		this.activity = activity;
		this.item = item;
		this.container = container;
	}
	@Override
	public void onClick(View v) {
		// toggle the selected section
		this.activity.selectedSection = (this.activity.selectedSection == item ? null : item);
		for(int j = 0; j < container.getChildCount(); j++) {
			final View childView = container.getChildAt(j);
			// Header matching compares by reference, so the tag must be the same MenuCategory
			// instance as item.
			if(childView.getTag() instanceof MenuCategory) {
				((TextView)childView.findViewById(R.id.price)).setText(childView.getTag() == this.activity.selectedSection ? "\u21E1" : "\u21E2");
			} else if(childView.getTag() instanceof String) {
				// When nothing is selected, every String-tagged row is hidden.
				childView.setVisibility(this.activity.selectedSection != null && ((String)childView.getTag()).compareTo(this.activity.selectedSection.uid) == 0 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
