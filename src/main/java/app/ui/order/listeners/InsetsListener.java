/*
 * Shared window-insets listener that zeroes the left, top and right system window insets, keeps
 * only the bottom one, and lets the view apply that result.
 */
package app.ui.order.listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListener
  implements OnApplyWindowInsetsListener
{
  public static final InsetsListener INSTANCE = new InsetsListener();
  
  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
  {
    // For insets 0, 80, 0, 120 the view receives 0, 0, 0, 120.
    return ViewCompat.onApplyWindowInsets(view, insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
  }
}
