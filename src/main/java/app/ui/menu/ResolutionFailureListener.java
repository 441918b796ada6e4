package app.ui.menu;

import android.content.IntentSender;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

/**
 * Failure listener that lets the activity try to resolve an error of the resolvable type.
 */
public final class ResolutionFailureListener implements c.b.a.b.i.e_2 {
    public final MenuMyAddressesActivity activity;

    public ResolutionFailureListener(MenuMyAddressesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Exception e) {
        if (e instanceof c.b.a.b.c.i.h) {
            try {
                // Resolvable failures are handed to the activity with request code 9835
                c.b.a.b.c.i.h resolvable = (c.b.a.b.c.i.h) e;
                // The activity must handle request code 9835 in its result callback to see the
                // outcome.
                resolvable.a(activity, 9835);

            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }
}
