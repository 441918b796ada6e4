package app.ui.order.listeners;

import android.content.IntentSender;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Failure listener that starts the resolution flow when the exception type supports it.
 */
public final class ResolutionFailureListener
  implements c.b.a.b.i.e_2
{
  public final OrderAddressActivity activity;
  
  public ResolutionFailureListener(OrderAddressActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void b(Exception exception)
  {
    OrderAddressActivity addressActivity = this.activity;
    if ((exception instanceof c.b.a.b.c.i.h)) {
      try
      {
        ((c.b.a.b.c.i.h)exception).a(addressActivity, 9835);
      }
      catch (IntentSender.SendIntentException ignored) {}
    }
  }
}
