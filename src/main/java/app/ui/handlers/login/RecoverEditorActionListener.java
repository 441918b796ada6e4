/*
 * Makes the keyboard's Go action submit the recovery form through onSubmitClick with a null view
 * and consumes the event. Every other action returns false, so the default handling still runs.
 */
package app.ui.handlers.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.login.LoginRecoverActivity;

public final class RecoverEditorActionListener implements TextView.OnEditorActionListener {
	public final LoginRecoverActivity activity;
	public RecoverEditorActionListener(LoginRecoverActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			activity.onSubmitClick(null);
			return true;
		}
		return false;
	}
}
