package app.ui.order.listeners;

import android.content.DialogInterface;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Dialog handler that swaps the lookup control for the confirm control.
 */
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
    OrderAddressActivity addressActivity = this.activity;
    addressActivity.findViewById(R.id.lookup).setVisibility(8);
    addressActivity.findViewById(R.id.confirm).setVisibility(0);
  }
}
