package app.ui.order.listeners;

import c.b.a.b.f.d_2;
import c.b.a.b.i.f_2;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Requests the current location in {@link OrderTypeActivity} once a response has arrived.
 */
public final class TypeSuccessListener implements f_2 {

    public final OrderTypeActivity activity;

    public TypeSuccessListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    /**
     * A null response does nothing. Any non-null response asks for the current location.
     */
    @Override
    public void c(Object o) {
        d_2 response = (d_2) o;
        if (response != null) {
            activity.requestCurrentLocation();
        }
    }
}
