package app.ui.menu;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

/**
 * Submits the destination form when the keyboard's Done action is pressed; other actions are not consumed.
 */
public final class DestinationEditorActionListener implements TextView.OnEditorActionListener {
    public final MenuDestinationActivity activity;

    public DestinationEditorActionListener(MenuDestinationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done submits here; unlike the account forms, Go is not consumed and goes to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The submit handler receives null in place of a view.
            activity.onSubmitClick(null);
            return true;
        }
        return false;
    }
}
