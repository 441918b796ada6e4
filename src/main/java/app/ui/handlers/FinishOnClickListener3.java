/*
 * Dialog button handler that finishes the user page activity, whichever button was pressed, since
 * the button index is ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class FinishOnClickListener3 implements DialogInterface.OnClickListener {
	public final UserPageActivity activity;
	public FinishOnClickListener3(UserPageActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
