package app.ui.menu;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Goes on with the inaccurate location: opens the address form for it.
 */
public final class MyAddressesRefreshClickListener implements DialogInterface.OnClickListener {
    public final MenuMyAddressesActivity activity;

    public MyAddressesRefreshClickListener(MenuMyAddressesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The address form opens with the location kept; only the decline button clears it.
        activity.openOrderAddress();
    }
}
