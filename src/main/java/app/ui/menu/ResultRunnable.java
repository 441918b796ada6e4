package app.ui.menu;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;

/**
 * Runs on the UI thread after destinations load and shows the error or refreshes the list.
 */
public final class ResultRunnable
  implements Runnable
{
  public final MenuDestinationsActivity activity;
  public final String placeholder;
  
  public ResultRunnable(MenuDestinationsActivity activity, String placeholder)
  {
    this.activity = activity;
    this.placeholder = placeholder;
  }
  
  @Override
  public final void run()
  {
    MenuDestinationsActivity destinationsActivity = this.activity;
    String error = this.placeholder;
    // The loader is hidden in both cases, matching the show that came before the request.
    destinationsActivity.loadingView.hide();
    if (error != null) {
      new AlertDialog.Builder(destinationsActivity).setTitle(R.string.app_name).setMessage(error).setPositiveButton(R.string.label_ok, null).show();
    } else {
      // On success the current search text is applied again so the filter covers the new data.
      destinationsActivity.afterTextChanged(destinationsActivity.searchField.getText());
    }
    destinationsActivity.adapter.notifyDataSetChanged();
  }
}
