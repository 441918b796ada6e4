/*
 * Forwards a saved or selected address to the UI thread by casting the result to DeliveryAddress
 * and giving it to DestinationSelectResult. Unlike DestinationLoadResult, that constructor takes
 * the message before the address.
 */
package app.ui.menu;

import app.delivery.model.DeliveryAddress;

import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class DestinationDetailCallback implements BaseManager.ResultCallback {
    public final MenuDestinationActivity activity;

    public DestinationDetailCallback(MenuDestinationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message, Object result) {
        DeliveryAddress data = (DeliveryAddress) result;
        activity.runOnUiThread(new DestinationSelectResult(activity, message, data));
    }
}
