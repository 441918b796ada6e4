/*
 * On the keyboard's Next action, clears focus from the surname field and calls onPrefixClick.
 * Returning true stops the default move to the next field, and every other action falls through
 * with false.
 */
package app.ui.handlers.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.login.LoginRegisterActivity;

public final class RegisterFocusListener implements TextView.OnEditorActionListener {
	public final LoginRegisterActivity activity;
	public RegisterFocusListener(LoginRegisterActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_NEXT) {
			activity.surnameField.clearFocus();
			activity.onPrefixClick(null);
			return true;
		}
		return false;
	}
}
