/*
 * Dialog button handler that discards the device location and calls showAddressOnMap with null to
 * clear the shown address.
 */
package app.ui.order.listeners;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

public final class ClearSelectionListener
  implements DialogInterface.OnClickListener
{
  public final OrderTypeActivity activity;
  
  public ClearSelectionListener(OrderTypeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.deviceLocation = null;
    activity.showAddressOnMap(null);
  }
}
