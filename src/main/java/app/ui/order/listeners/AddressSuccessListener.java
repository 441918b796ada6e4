package app.ui.order.listeners;

import c.b.a.b.f.d_2;
import c.b.a.b.i.f_2;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Requests the current location in {@link OrderAddressActivity} once a response has arrived.
 */
public final class AddressSuccessListener implements f_2 {

    public final OrderAddressActivity activity;

    public AddressSuccessListener(OrderAddressActivity activity) {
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
