/*
 * Opens OrderQuantityActivity for a menu item: builds a JSON order line with quantity 1, the
 * item's JSON and no notes, passes it as the "order_position" extra with the current cart badge
 * count, and starts the activity for a result with request code 3094.
 */
package app.ui.order.listeners;

import android.content.Intent;
import android.view.View;

import app.delivery.model.MenuItem;
import app.delivery.model.OrderItem;
import app.util.Logger;

import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;
import net.melronex.breakapp.ui.scenes.order.OrderQuantityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenQuantityListener
  implements View.OnClickListener
{
  public final OrderMenuActivity activity;
  public final MenuItem menuItem;
  
  public OpenQuantityListener(OrderMenuActivity activity, MenuItem menuItem)
  {
    this.activity = activity;
    this.menuItem = menuItem;
  }
  
  @Override
  public final void onClick(View view)
  {
    OrderMenuActivity menuActivity = this.activity;
    MenuItem item = this.menuItem;
    Intent intent = new Intent(menuActivity, OrderQuantityActivity.class);
    JSONObject object = new JSONObject();
    try
    {
      object.put("quantity", 1L);
      object.put("menu_item", item == null ? null : item.toJson());
      // JSONObject.put with a null value removes the key, so "notes" is absent from the output, as
      // is "menu_item" when the item is null.
      object.put("notes", null);
    }
    catch (JSONException exception)
    {
      String name = OrderItem.class.getName();
      Logger.logError(exception, Logger.newBuilder("Unable to encode information: "), name, exception);
      object = null;
    }
    intent.putExtra("order_position", object.toString());
    // The badge text must parse as an integer; blank or non-numeric text throws
    // NumberFormatException.
    intent.putExtra("cart_badge", Integer.parseInt(menuActivity.cartBadge.getText().toString()));
    menuActivity.startActivityForResult(intent, 3094);
  }
}
