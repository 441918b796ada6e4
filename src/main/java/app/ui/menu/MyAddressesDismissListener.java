/*
 * Dialog button handler whose only effect is clearing activity.lastLocation, so the activity no
 * longer holds that location.
 */
package app.ui.menu;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Drops the inaccurate location when the user declines it.
 */
public final class MyAddressesDismissListener implements DialogInterface.OnClickListener {
    public final MenuMyAddressesActivity activity;

    public MyAddressesDismissListener(MenuMyAddressesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.lastLocation = null;
    }
}
