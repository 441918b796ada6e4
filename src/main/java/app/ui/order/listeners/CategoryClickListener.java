package app.ui.order.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.delivery.model.MenuCategory;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;

/**
 * Expands or collapses one menu category inside the container.
 */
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
    OrderMenuActivity menuActivity = this.activity;
    MenuCategory clicked = this.category;
    LinearLayout layout = this.container;
    // Toggle the expanded category
    menuActivity.pendingPage = menuActivity.pendingPage == clicked ? null : clicked;
    for (int i = 0; i < layout.getChildCount(); i++)
    {
      View child = layout.getChildAt(i);
      if ((child.getTag() instanceof MenuCategory))
      {
        ((TextView)child.findViewById(R.id.price)).setText(child.getTag() == menuActivity.pendingPage ? "⇡" : "⇢");
      }
      else if ((child.getTag() instanceof String))
      {
        // Item rows are tagged with their category uid string and show only under the expanded
        // category.
        child.setVisibility((menuActivity.pendingPage != null) && (((String)child.getTag()).compareTo(menuActivity.pendingPage.uid) == 0) ? 0 : 8);
      }
    }
  }
}
