/*
 * Background runnable that sends a contact message to gateway.php. The JSON payload is serialized
 * into the single "data" parameter. BooleanResponseForwarder passes the reply to the callback.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class ContactTask implements Runnable {

    public final JSONObject data;
    public final Context context;
    public final BaseManager.ResultCallback callback;

    public ContactTask(JSONObject data, Context context, BaseManager.ResultCallback callback) {
        this.data = data;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap<String, String> params = Logger.newMap("cmd", "contact");
        // A null payload is sent as a null "data" entry instead of being rejected.
        params.put("data", data != null ? data.toString() : null);
        // The flag is cleared on the shared connector instance right before this send.
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new BooleanResponseForwarder(callback));
    }
}
