/*
 * Completes a consumer save. On a reply with no error and a non-null body, it makes the given
 * profile the manager's current consumer and writes it as JSON to the "app" preferences under
 * "consumer", the key loadCountries reads on its first run.
 */
package app.consumer;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.UserProfile;
import app.web.request.WebsiteConnector.JsonCallback;

public final class SaveConsumerCallback implements JsonCallback {
    public final ConsumerManager manager;
    public final UserProfile consumer;
    public final Context context;
    public final ResultCallback callback;

    public SaveConsumerCallback(ConsumerManager manager, UserProfile consumer, Context context, ResultCallback callback) {
        this.manager = manager;
        this.consumer = consumer;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(final String err, final JSONObject result) {
        if (err == null && result != null) {
            manager.consumer = consumer;
            SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
            editor.putString("consumer", consumer.toJson().toString());
            // commit writes synchronously on the calling thread, so the stored copy is in place
            // before the callback below runs.
            editor.commit();
        }

        // The Boolean is true exactly when err is null.
        callback.onResult(err, err == null);
    }
}
