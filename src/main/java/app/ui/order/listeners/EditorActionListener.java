/*
 * Editor action listener for an address text field; every action other than IME_ACTION_DONE passes
 * through without effect.
 */
package app.ui.order.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Hides the keyboard on the "done" action.
 */
public final class EditorActionListener
  implements TextView.OnEditorActionListener
{
  public final OrderAddressActivity activity;
  
  public EditorActionListener(OrderAddressActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      activity.hideKeyboard();
    }
    // Returning false leaves the action unconsumed, so the text view still performs its default
    // handling afterwards.
    return false;
  }
}
