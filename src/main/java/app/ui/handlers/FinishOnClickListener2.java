/*
 * Dialog button handler that finishes the activity held by the given UserPageDrawerListener,
 * whichever button id it receives.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.UserPageDrawerListener;

public final class FinishOnClickListener2 implements DialogInterface.OnClickListener
{
    public final UserPageDrawerListener drawerListener;


    public FinishOnClickListener2(final UserPageDrawerListener drawerListener)
    {
        this.drawerListener = drawerListener;
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        drawerListener.activity.finish();
    }
}
