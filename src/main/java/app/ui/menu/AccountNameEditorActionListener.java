package app.ui.menu;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.menu.MenuAccountNameActivity;

/**
 * Submits the account name form when the keyboard's Go or Done action is pressed; other actions are not consumed.
 */
public final class AccountNameEditorActionListener implements TextView.OnEditorActionListener {
    public final MenuAccountNameActivity activity;

    public AccountNameEditorActionListener(MenuAccountNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            // The submit handler receives null in place of the tapped view.
            activity.onSubmitClick(null);
            // Returning true consumes the action, so the default keyboard handling does not also
            // run.
            return true;
        }
        // Other actions fall through to the default handling.
        return false;
    }
}
