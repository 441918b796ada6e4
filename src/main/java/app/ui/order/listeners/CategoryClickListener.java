/*
 * Expands or collapses one menu category inside a container of headers and item rows. Headers are
 * tagged with their MenuCategory, rows with their category's uid string. A click toggles the
 * activity's expandedCategory, then every child is updated: the expanded header shows an up arrow
 * and others a right arrow, and rows stay visible only when their tag matches the expanded uid.
 */
package app.ui.order.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.delivery.model.MenuCategory;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;

public final class CategoryClickListener
  implements View.OnClickListener
{
  public final OrderMenuActivity activity;
  public final MenuCategory category;
  public final LinearLayout container;
  
  public CategoryClickListener(OrderMenuActivity activity, MenuCategory category, LinearLayout container)
  {
    this.activity = activity;
    this.category = category;
    this.container = container;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Toggle the expanded category
    activity.expandedCategory = activity.expandedCategory == category ? null : category;
    // Headers are matched by reference, so clicking the already expanded one sets it to null and
    // hides all rows; children with other tag types are left untouched.
    for (int i = 0; i < container.getChildCount(); i++)
    {
      View child = container.getChildAt(i);
      if ((child.getTag() instanceof MenuCategory))
      {
        ((TextView)child.findViewById(R.id.price)).setText(child.getTag() == activity.expandedCategory ? "⇡" : "⇢");
      }
      else if ((child.getTag() instanceof String))
      {
        // With nothing expanded, every item row is hidden.
        child.setVisibility((activity.expandedCategory != null) && (((String)child.getTag()).compareTo(activity.expandedCategory.uid) == 0) ? View.VISIBLE : View.GONE);
      }
    }
  }
}
