package app.mobile.client.messaging;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.consumer.ConsumerManager;

import app.util.Logger;

import net.melronex.breakapp.utils.FirebaseMessagingServiceHelper;

/**
 * Stores the remote notification token once the request has completed.
 */
public final class FcmTokenListener implements OnCompleteListener {
    public static final FcmTokenListener INSTANCE = new FcmTokenListener();

    @Override
    public final void onComplete(Task task) {
        // On failure, notificationToken is cleared to null, so no earlier token is kept.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            Log.e(FirebaseMessagingServiceHelper.class.getName(),
                            Logger.newBuilder("Unable to get remote notification token: ").append(task.getException()).toString(), exception);
            ConsumerManager.getInstance().notificationToken = null;
        } else {
            String token = (String) task.getResult();
            ConsumerManager.getInstance().notificationToken = token;
        }
        // loggedIn is set to true on both outcomes.
        ConsumerManager.getInstance().loggedIn = true;
    }
}
