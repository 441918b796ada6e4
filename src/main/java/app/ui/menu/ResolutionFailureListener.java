/*
 * Handles a failed Play services task on the addresses screen. When the exception is a
 * ResolvableApiException, its resolution flow is started and the result returns to the activity.
 * Any other failure, or a SendIntentException while starting that flow, is dropped without notice.
 */
package app.ui.menu;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;

public final class ResolutionFailureListener implements OnFailureListener {
    public final MenuMyAddressesActivity activity;

    public ResolutionFailureListener(MenuMyAddressesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                // Resolvable failures are handed to the activity with request code 9835
                ResolvableApiException resolvable = (ResolvableApiException) e;
                resolvable.startResolutionForResult(activity, 9835);

            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }
}
