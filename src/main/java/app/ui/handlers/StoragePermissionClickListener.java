/*
 * Dialog button handler that asks for the WRITE_EXTERNAL_STORAGE permission on behalf of the user
 * page, whichever button was pressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class StoragePermissionClickListener implements
        DialogInterface.OnClickListener {

    public final UserPageActivity activity;

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {
        // The answer comes back to the activity's onRequestPermissionsResult, tagged with request
        // code 5432.
        androidx.core.app.ActivityCompat.requestPermissions(this.activity,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                5432);
    }

    public StoragePermissionClickListener(final UserPageActivity activity) {
        this.activity = activity;
    }

}
