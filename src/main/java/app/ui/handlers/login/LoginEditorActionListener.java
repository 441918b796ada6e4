/*
 * Makes the keyboard's Go action submit the login form by calling onLoginClick with a null view.
 * Returning true consumes that action, and any other action is left to the default handling.
 */
package app.ui.handlers.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.login.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
	public final LoginActivity activity;
	public LoginEditorActionListener(LoginActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_GO) {
			this.activity.onLoginClick(null);
			return true;
		}
		return false;
	}
}
