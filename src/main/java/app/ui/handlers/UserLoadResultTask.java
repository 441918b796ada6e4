/*
 * Applies the result of a place load on the UI thread. It always hides the loading view. On
 * success, the place becomes ConsumerManager's selected restaurant and the activity's place, and
 * is bound.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageDrawerListener;
import app.consumer.ConsumerManager;
import app.delivery.model.Restaurant;

public final class UserLoadResultTask implements Runnable
{
    public final Restaurant place;

    public final UserPageDrawerListener drawerListener;
    public final String message;


    public UserLoadResultTask(final UserPageDrawerListener drawerListener, final String message, final Restaurant place)
    {
        this.drawerListener = drawerListener;

        this.message = message;
        this.place = place;
    }


    @Override
    public final void run()
    {
        drawerListener.activity.loadingView.hide();

        // Success needs both a null message and a place. A null place with no message still shows
        // the alert, with an empty body. The alert's OK button finishes the activity.
        if ((message == null) && (place != null))
        {
            ConsumerManager.getInstance().selectedRestaurant = place;

            drawerListener.activity.place = place;
            drawerListener.activity.bindPlace();
        }
        else
            new AlertDialog.Builder(drawerListener.activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, new FinishOnClickListener2(drawerListener)).show();
    }
}
