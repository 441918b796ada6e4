package app.ui.handlers;

import app.delivery.model.Restaurant;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import app.image.BaseManager;

/**
 * Manager callback that sends the result to the user page on the UI thread together with the
 * position and the random-order flag.
 */
public final class ResultCallbackListener implements
    BaseManager.ResultCallback {

    public final UserPageActivity activity;
    public final int index;
    public final boolean random;

    public ResultCallbackListener(final UserPageActivity activity,
            final int position, final boolean randomOrder) {
        super();
        this.activity = activity;
        this.index    = position;
        this.random   = randomOrder;
    }

    @Override
    public final void onResult(final String result,
                    final Object DAO) {
        // onResult may be called off the UI thread, so the update is handed over with
        // runOnUiThread. A DAO that is not a Restaurant throws ClassCastException here, before
        // anything is posted.
        this.activity.runOnUiThread(new UserPageResultRunnable(
                this.activity, result, (Restaurant) DAO,
                this.index, this.random
        ));
    }

} /* End of result callback. */
