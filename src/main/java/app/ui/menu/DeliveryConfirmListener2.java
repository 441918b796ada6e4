package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Confirm handler that marks an order as "delivered" for the current user delivery.
 */
public final class DeliveryConfirmListener2
  implements DialogInterface.OnClickListener
{
  public final MenuDeliveryActivity activity;
  public final Order item;
  public final int placeholder;
  
  public DeliveryConfirmListener2(MenuDeliveryActivity activity, Order item, int placeholder)
  {
    this.activity = activity;
    this.item = item;
    this.placeholder = placeholder;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MenuDeliveryActivity deliveryActivity = this.activity;
    Order order = this.item;
    int position = this.placeholder;
    // The loading view is shown before the save starts; the callback gets the list position to
    // update that row afterward.
    deliveryActivity.loadingView.show();
    ConsumerManager.getInstance().saveDelivery(deliveryActivity, order, ConsumerManager.getInstance().userDelivery, "delivered", new DeliveryProgressCallback(deliveryActivity, position));
  }
}
