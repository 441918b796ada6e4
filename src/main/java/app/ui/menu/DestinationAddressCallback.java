/*
 * Hands a loaded address back to the destination screen by casting the data to DeliveryAddress and
 * posting it to the UI thread in a DestinationLoadResult. That constructor takes the address
 * before the message.
 */
package app.ui.menu;

import app.delivery.model.DeliveryAddress;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationAddressCallback implements BaseManager.ResultCallback {
    public final MenuDestinationActivity activity;

    public DestinationAddressCallback(MenuDestinationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object data) {
        DeliveryAddress address = (DeliveryAddress) data;
        activity.runOnUiThread(new DestinationLoadResult(activity, address, message));
    }
}
