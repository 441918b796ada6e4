/*
 * Applies the result of a favorite change to the user page: it hides the loading view, then either
 * shows the message in an alert or updates the favorite control's selected state.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class FavoriteUpdateRunnable implements Runnable {

    public final UserPageActivity activity;
    public final String message;
    public final Boolean favorite;

    @Override
    public final void run() {
        this.activity.loadingView.hide();
        // A non-null message takes priority, so the favorite control is left unchanged when there
        // is a message. The OK button has a null listener, so it only closes the dialog.
        if (this.message != null) {
            new AlertDialog.Builder(this.activity)
                .setTitle(R.string.app_name)
                .setMessage(this.message)
                .setPositiveButton(
                        R.string.label_ok, null)
                .show();
        } else {
            this.activity.findViewById(R.id
                    .user_page_favorite).setSelected(this
                            .favorite);
        }
    }

    public FavoriteUpdateRunnable(final UserPageActivity activity,
            final String message, final Boolean favorite) {
        this.activity = activity;
        this.message = message;
        this.favorite = favorite;
    }

}
