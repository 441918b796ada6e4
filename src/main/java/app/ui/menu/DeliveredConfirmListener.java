/*
 * Dialog button handler that shows the activity's loading view and then asks ConsumerManager to
 * save the order with status "delivered" for its current delivery user. DeliveryProgressCallback
 * receives the outcome together with the list position.
 */
package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class DeliveredConfirmListener
  implements DialogInterface.OnClickListener
{
  public final MenuDeliveryActivity activity;
  public final Order order;
  /**
   * Adapter position of the order, handed on unchanged to the progress callback.
   */
  public final int position;
  
  public DeliveredConfirmListener(MenuDeliveryActivity activity, Order order, int position)
  {
    this.activity = activity;
    this.order = order;
    this.position = position;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.loadingView.show();
    ConsumerManager.getInstance().saveDelivery(activity, order, ConsumerManager.getInstance().userDelivery, "delivered", new DeliveryProgressCallback(activity, position));
  }
}
