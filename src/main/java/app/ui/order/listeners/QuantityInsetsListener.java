/*
 * Shared window-insets listener that keeps only the bottom system window inset and zeroes the
 * other three before the view applies them.
 */
package app.ui.order.listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class QuantityInsetsListener
  implements OnApplyWindowInsetsListener
{
  public static final QuantityInsetsListener INSTANCE = new QuantityInsetsListener();
  
  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
  {
    // With insets 0, 80, 0, 120 the view receives 0, 0, 0, 120.
    return ViewCompat.onApplyWindowInsets(view, insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
  }
}
