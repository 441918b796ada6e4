/*
 * Forwards a recycler item tap to OrderMenuActivity.selectPage, so the selected page index is the
 * tapped item's position.
 */
package app.ui.order.listeners;

import android.view.View;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;

public final class ItemClickListener
  implements CustomRecyclerView.OnItemClickListener
{
  public final OrderMenuActivity activity;
  
  public ItemClickListener(OrderMenuActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onItemClick(View view, int position)
  {
    this.activity.selectPage(position);
  }
}
