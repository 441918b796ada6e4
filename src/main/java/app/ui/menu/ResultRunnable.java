/*
 * Runs on the UI thread after a destinations load: hides the loading view, then either shows the
 * message in an alert or re-applies the current search text, and finally refreshes the adapter.
 */
package app.ui.menu;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;

public final class ResultRunnable
  implements Runnable
{
  public final MenuDestinationsActivity activity;
  public final String message;
  
  public ResultRunnable(MenuDestinationsActivity activity, String message)
  {
    this.activity = activity;
    this.message = message;
  }
  
  @Override
  public final void run()
  {
    activity.loadingView.hide();
    // A non-null message is shown in a dialog; with null, the search field's text is fed back
    // through afterTextChanged to refilter the list.
    if (message != null) {
      new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message).setPositiveButton(R.string.label_ok, null).show();
    } else {
      activity.afterTextChanged(activity.searchField.getText());
    }
    // Runs in both branches so the list always reflects the latest data.
    activity.adapter.notifyDataSetChanged();
  }
}
