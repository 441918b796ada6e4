/*
 * Handles taps in the notifications list. For a notification whose data has type "recharge_hint",
 * it finds the restaurant whose uid equals the data's user_id, stores it as ConsumerManager's
 * selected restaurant and opens UserPageActivity. Other notification types, and hints with no
 * matching restaurant, do nothing.
 */
package app.ui.menu;

import android.content.Intent;
import android.view.View;

import app.json.JsonUtils;
import app.consumer.ConsumerManager;
import app.delivery.model.Notification;
import app.delivery.model.Restaurant;

import java.util.Iterator;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuNotificationsActivity;

import org.json.JSONObject;

public final class NotificationClickListener
  implements CustomRecyclerView.OnItemClickListener
{
  public final MenuNotificationsActivity activity;
  
  public NotificationClickListener(MenuNotificationsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onItemClick(View view, int position)
  {
    Notification notification = activity.notifications.get(position);
    JSONObject data = notification.data;
    // Notifications without a data object are ignored before any field is read.
    if ((data != null) && (JsonUtils.getString(data, "type").compareTo("recharge_hint") == 0))
    {
      String userId = JsonUtils.getString(notification.data, "user_id");
      Iterator<Restaurant> iterator = ConsumerManager.getInstance().restaurants.iterator();
      while (iterator.hasNext())
      {
        Restaurant restaurant = iterator.next();
        String uid = restaurant.uid;
        // Restaurants without a uid are skipped; the first match wins and the break ends the
        // search.
        if ((uid != null) && (uid.compareTo(userId) == 0))
        {
          // The choice is stored on the shared ConsumerManager singleton rather than passed in the
          // intent.
          ConsumerManager.getInstance().selectedRestaurant = restaurant;
          activity.startActivity(new Intent(activity, UserPageActivity.class));
          break;
        }
      }
    }
  }
}
