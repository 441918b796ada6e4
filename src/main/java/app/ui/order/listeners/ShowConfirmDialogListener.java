/*
 * Dialog button handler that hides the lookup view and shows the confirm view, switching the
 * address screen from lookup to confirmation.
 */
package app.ui.order.listeners;

import android.content.DialogInterface;
import android.view.View;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

public final class ShowConfirmDialogListener
  implements DialogInterface.OnClickListener
{
  public final OrderAddressActivity activity;
  
  public ShowConfirmDialogListener(OrderAddressActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.findViewById(R.id.lookup).setVisibility(View.GONE);
    activity.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
  }
}
