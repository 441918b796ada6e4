/*
 * Dialog button listener that closes the given UserPageActivity whichever button was pressed,
 * since which is ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private final UserPageActivity activity;
	public FinishOnClickListener(UserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
