/*
 * Click handler that shows a dialog titled with the app name and carrying the ready-to-order
 * message, with an OK button that only dismisses it.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class OrderClickListener implements View.OnClickListener {
	public final UserPageActivity activity;
	public OrderClickListener(UserPageActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this.activity)
			.setTitle(R.string.app_name)
			.setMessage(R.string.page_readyToOrder)
			.setPositiveButton(R.string.label_ok, null)
			.show();
	}
}
