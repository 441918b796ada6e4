/*
 * Dialog button handler that opens the system location settings screen from the main activity; the
 * dialog and the pressed button are ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
