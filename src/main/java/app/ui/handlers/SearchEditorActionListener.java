/*
 * Runs the main activity's search when the keyboard's search action is pressed, calling
 * onSearchClick with a null view.
 */
package app.ui.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        // Any action other than search is left unhandled so the default behaviour applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true;
            activity.onSearchClick(null);
        }
        // Returning true for the search action tells the editor the action was consumed.
        return handled;
    }
}
