package app.ui.handlers;

import app.delivery.model.Restaurant;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import app.image.BaseManager;

/**
 * Manager callback that sends the result to the user page on the UI thread together with the
 * request code and the liked state.
 */
public final class ResultCallbackListener implements
    BaseManager.ResultCallback {

    public final UserPageActivity activity;
    public final int requestCode;
    public final boolean liked;

    public ResultCallbackListener(final UserPageActivity activity,
            final int requestCode, final boolean liked) {
        super();
        this.activity = activity;
        this.requestCode = requestCode;
        this.liked = liked;
    }

    @Override
    public final void onResult(final String message,
                    final Object place) {
        // onResult may be called off the UI thread, so the update is handed over with
        // runOnUiThread. A place that is not a Restaurant throws ClassCastException here, before
        // anything is posted.
        this.activity.runOnUiThread(new UserPageResultRunnable(
                this.activity, message, (Restaurant) place,
                this.requestCode, this.liked
        ));
    }

} /* End of result callback. */
