package app.ui.order.listeners;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Starts the resolution of a resolvable failure for {@link OrderTypeActivity}.
 */
public final class ResolvableFailureListener implements OnFailureListener {

    public final OrderTypeActivity activity;

    public ResolvableFailureListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    /**
     * Only ResolvableApiException failures start a resolution, with request code 9835 for the activity
     * result. A failure to send the intent is dropped, and any other exception is ignored.
     */
    @Override
    public void onFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) e).startResolutionForResult(activity, 9835);
            } catch (IntentSender.SendIntentException ignored) {}
        }
    }
}
