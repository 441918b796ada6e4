/*
 * Dialog button handler that opens turn-by-turn navigation to a stored address by firing a VIEW
 * intent with a google.navigation URI.
 */
package app.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class NavigateOnClickListener
  implements DialogInterface.OnClickListener
{
  public final MenuDeliveryActivity activity;
  public final String address;
  
  public NavigateOnClickListener(MenuDeliveryActivity activity, String address)
  {
    this.activity = activity;
    this.address = address;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The address text is appended as is, so "Via Roma 1" becomes google.navigation:q=Via Roma 1;
    // startActivity throws ActivityNotFoundException if no app handles that URI.
    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=" + address)));
  }
}
