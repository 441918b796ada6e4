/*
 * Dialog button handler that leaves nearby mode: it clears the pending flag and then calls the
 * activity's nearby toggle with the toggle view as the source.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.MainActivity;

public final class NearbyToggleListener implements
        DialogInterface.OnClickListener {

    public final MainActivity activity;

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {
        // The flag is cleared first, so onNearbyToggle runs with it already false. The dialog and
        // the pressed button are ignored.
        this.activity.nearbyPending = false;
        this.activity.onNearbyToggle(this.activity.nearbyToggle);
    }

    public NearbyToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

}
