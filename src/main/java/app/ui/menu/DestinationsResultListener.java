/*
 * Receives the destinations load result, which may arrive off the UI thread, and hands the message
 * to ResultRunnable on the activity's UI thread.
 */
package app.ui.menu;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;

public final class DestinationsResultListener
  implements BaseManager.ResultCallback
{
  public final MenuDestinationsActivity activity;
  
  public DestinationsResultListener(MenuDestinationsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onResult(String message, Object result)
  {
    // Only the message is passed on; the result object itself is not used here.
    activity.runOnUiThread(new ResultRunnable(activity, message));
  }
}
