package app.ui.handlers;

import android.content.DialogInterface;

import net.melronex.breakapp.ui.scenes.UserPageCallback;

public final class FinishOnClickListener2 implements DialogInterface.OnClickListener
{
    public final UserPageCallback holder;


    public FinishOnClickListener2(final UserPageCallback holder)
    {
        this.holder = holder;
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        holder.activity.finish();
    }
}
