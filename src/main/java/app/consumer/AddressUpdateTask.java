/*
 * Sends one address change to the server on a worker thread. ConsumerManager.updateAddress starts
 * it only after finding stored credentials, and run builds a POST to gateway.php whose reply goes
 * to AddressUpdateCallback with the caller's callback and context.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.DeliveryAddress;
import app.web.request.WebsiteConnector;
import app.web.request.WebsiteConnector.HttpMethod;

public final class AddressUpdateTask implements Runnable {
    public final ConsumerManager manager;
    public final DeliveryAddress address;
    public final Context context;
    public final ResultCallback callback;

    public AddressUpdateTask(ConsumerManager manager, DeliveryAddress address, Context context, ResultCallback callback) {
        this.manager = manager;
        this.address = address;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();
        params.put("cmd", "consumer_address_update");
        // The whole address is sent as one JSON string under "data", built from
        // DeliveryAddress.toJson when the thread runs, so it reflects the object's state at that
        // moment.
        params.put("data", address.toJson().toString());
        String value;
        if (manager.consumer == null) {
            value = null;
        } else {
            value = manager.consumer.username;
        }

        params.put("username", value);
        if (manager.consumer == null) {
            value = null;
        } else {
            value = manager.consumer.password;
        }

        params.put("password", value);
        // The cache flag lives on the shared connector instance, so it is cleared just before each
        // send.
        WebsiteConnector.getInstance().useCache = false;
        WebsiteConnector.getInstance().sendRequest(context, HttpMethod.POST, "gateway.php", params, new AddressUpdateCallback(callback, context));
    }
}
