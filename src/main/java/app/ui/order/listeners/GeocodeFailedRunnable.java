/*
 * Runs after a geocoding lookup on the address screen. It hides the loading view and scrolls the
 * form back to the top. It then offers a retry-or-cancel dialog, or, when coordinates exist,
 * recenters the map and swaps the lookup button for the confirm button.
 */
package app.ui.order.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ScrollView;

import app.delivery.model.DeliveryAddress;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Shows the geocoding result in {@link OrderAddressActivity}, or a retry dialog when no coordinates were found.
 */
public final class GeocodeFailedRunnable implements Runnable {

    public final OrderAddressActivity activity;
    public GeocodeFailedRunnable(OrderAddressActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.loadingView.hide();
        ((ScrollView) activity.findViewById(R.id.stretchTopView)).smoothScrollTo(0, 0);
        DeliveryAddress address = activity.address;
        // Only when both coordinates are exactly 0.0 is the result treated as not found. Any other
        // pair counts as found, even one with a single zero component.
        if (address.latitude == 0.0 && address.longitude == 0.0) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.order_geocodeFailed)
                    .setPositiveButton(R.string.label_retry, NoOpDialogListener.INSTANCE)
                    .setNegativeButton(R.string.label_cancel, new ShowConfirmDialogListener(activity)).show();
        } else {
            activity.resetMapCenter(null);
            activity.findViewById(R.id.lookup).setVisibility(View.GONE);
            activity.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
        }
    }
}
