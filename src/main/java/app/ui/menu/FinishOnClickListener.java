/*
 * Dialog button handler that finishes the destination screen whichever button it is attached to.
 * DestinationLoadResult uses it for the OK of its failure dialog.
 */
package app.ui.menu;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.menu.MenuDestinationActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final MenuDestinationActivity activity;

    public FinishOnClickListener(MenuDestinationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
