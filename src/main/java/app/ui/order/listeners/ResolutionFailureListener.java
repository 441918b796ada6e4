/*
 * Failure handler for a Play services task: when the exception is resolvable, it starts the
 * resolution dialog, whose outcome comes back to the activity's onActivityResult with request code
 * 9835. Other exceptions, and a failure to send the resolution intent, are ignored.
 */
package app.ui.order.listeners;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

public final class ResolutionFailureListener
  implements OnFailureListener
{
  public final OrderAddressActivity activity;
  
  public ResolutionFailureListener(OrderAddressActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onFailure(Exception exception)
  {
    if ((exception instanceof ResolvableApiException)) {
      try
      {
        ((ResolvableApiException)exception).startResolutionForResult(activity, 9835);
      }
      catch (IntentSender.SendIntentException ignored) {}
    }
  }
}
