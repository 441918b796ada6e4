package app.ui.menu;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.image.BaseManager;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Deletes the address at the given list position on the server when the dialog is confirmed;
 * AddressRemoveTask then removes the row.
 */
public final class MyAddressDeleteClickListener implements DialogInterface.OnClickListener {
    public final MenuMyAddressesActivity activity;
    public final int index;

    public MyAddressDeleteClickListener(MenuMyAddressesActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The loading view is shown before the request, so it covers the whole delete.
        activity.loadingView.show();
        // deleteAddress runs the address delete task.
        ConsumerManager.getInstance().deleteAddress(activity, activity.addresses.get(index), new BaseManager.ResultCallback<Boolean>() {
            @Override
            public void onResult(String message, Boolean result) {
                // The reply moves to the UI thread with the message and the same list position
                // that was used for the delete.
                activity.runOnUiThread(new AddressRemoveTask(activity, message, index));
            }
        });
    }
}
