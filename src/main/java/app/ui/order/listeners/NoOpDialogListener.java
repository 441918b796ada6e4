/*
 * Shared dialog button listener that does nothing, for buttons whose only effect is the dialog's
 * own dismissal.
 */
package app.ui.order.listeners;

import android.content.DialogInterface;

public final class NoOpDialogListener
  implements DialogInterface.OnClickListener
{
  public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
