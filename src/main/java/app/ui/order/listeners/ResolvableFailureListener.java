package app.ui.order.listeners;

import android.content.IntentSender;

import c.b.a.b.c.i.h;
import c.b.a.b.i.e_2;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Starts the resolution of a resolvable failure for {@link OrderTypeActivity}.
 */
public final class ResolvableFailureListener implements e_2 {

    public final OrderTypeActivity activity;

    public ResolvableFailureListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    /**
     * Only exceptions of type h start a resolution, with request code 9835 for the activity
     * result. A failure to send the intent is dropped, and any other exception is ignored.
     */
    @Override
    public void b(Exception e) {
        if (e instanceof h) {
            try {
                ((h) e).a(activity, 9835);
            } catch (IntentSender.SendIntentException ignored) {}
        }
    }
}
