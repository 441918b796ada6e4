package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

/**
 * Deletes the address saved for the destination when the dialog is confirmed; DestinationCallback
 * closes the screen on success.
 */
public final class DestinationConfirmClickListener implements DialogInterface.OnClickListener {
    public final MenuDestinationActivity activity;

    /**
     * The address deleted is whichever one the activity holds when the button is pressed.
     */
    public DestinationConfirmClickListener(MenuDestinationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The loading view is shown before the delete starts, so it is up before any reply.
        activity.loadingView.show();
        // deleteAddress runs the address delete task.
        ConsumerManager.getInstance().deleteAddress(activity, activity.address, new DestinationCallback(activity));
    }
}
