/*
 * Receives the notifications load result and forwards the list and message to NotificationsResult
 * on the activity's UI thread.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuNotificationsActivity;

public final class NotificationsResultListener
  implements BaseManager.ResultCallback
{
  public final MenuNotificationsActivity activity;
  
  public NotificationsResultListener(MenuNotificationsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onResult(String message, Object result)
  {
    // Unchecked cast: the result must be an ArrayList or null, otherwise a ClassCastException is
    // thrown here on the calling thread.
    ArrayList list = (ArrayList)result;
    activity.runOnUiThread(new NotificationsResult(activity, list, message));
  }
}
