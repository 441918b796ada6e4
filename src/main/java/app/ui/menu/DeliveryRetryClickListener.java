/*
 * On confirmation it shows the loading view and reloads countries through the manager. It then
 * runs UserDeliveryStartTask on a new thread with the manager's userDelivery and a
 * DeliveryCallback for the reply.
 */
package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.consumer.UserDeliveryStartTask;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

/**
 * Starts the courier's delivery day when the dialog is confirmed; the reply reloads the orders
 * through DeliveryCallback.
 */
public final class DeliveryRetryClickListener implements DialogInterface.OnClickListener {
    public final MenuDeliveryActivity activity;

    public DeliveryRetryClickListener(MenuDeliveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadingView.show();
        ConsumerManager manager = ConsumerManager.getInstance();
        manager.loadCountries(activity);
        // The task gets its own thread so the dialog click returns at once; each confirmation
        // starts a new thread.
        new Thread(new UserDeliveryStartTask(manager, manager.userDelivery, activity, new DeliveryCallback(activity))).start();
    }
}
