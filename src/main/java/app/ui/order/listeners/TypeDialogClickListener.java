package app.ui.order.listeners;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Forwards dialog clicks to {@link OrderTypeActivity#openAddressForLocation()}.
 */
public final class TypeDialogClickListener implements DialogInterface.OnClickListener {

    public final OrderTypeActivity activity;

    public TypeDialogClickListener(OrderTypeActivity activity) {
        this.activity = activity;
    }

    /**
     * Every button of the dialog opens the address form for the location; which is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openAddressForLocation();
    }
}
