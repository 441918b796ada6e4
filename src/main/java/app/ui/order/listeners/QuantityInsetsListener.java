package app.ui.order.listeners;

import android.view.View;

/**
 * Shared insets listener; its body matches InsetsListener.
 */
public final class QuantityInsetsListener
  implements b.h.j.l
{
  public static final QuantityInsetsListener INSTANCE = new QuantityInsetsListener();
  
  @Override
  public final b.h.j.z a(View view, b.h.j.z insets)
  {
    return b.h.j.p.o(view, insets.g(0, 0, 0, insets.a()));
  }
}
