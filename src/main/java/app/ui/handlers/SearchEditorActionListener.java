package app.ui.handlers;

import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Objects;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Starts a search when the keyboard's search action is pressed.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        MainActivity activity = this.activity;
        Objects.requireNonNull(activity);
        boolean handled = false;
        // Action id 3 is EditorInfo.IME_ACTION_SEARCH; any other action is left unhandled so the
        // default behaviour applies.
        if (actionId == 3) {
            handled = true;
            activity.onSearchClick(null);
        }
        return handled;
    }
}
