/*
 * Background runnable that asks gateway.php to send a verification code to the given consumer. It
 * sends the consumer's username, password and uid along with the os name. CodeValidityCallback
 * reports the returned validity value.
 */
package app.consumer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import app.delivery.model.UserProfile;
import app.ui.handlers.HashingContextWrapper;
import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import java.util.ArrayList;
import java.util.HashMap;

public final class VerificationCodeRequestTask implements Runnable {

    public final Context context;
    public final UserProfile consumer;
    public final BaseManager.ResultCallback callback;

    public VerificationCodeRequestTask(Context context, UserProfile consumer, BaseManager.ResultCallback callback) {
        this.context = context;
        this.consumer = consumer;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ContextWrapper hashingContext = new HashingContextWrapper(context);

        ArrayList<String> sigHashes = new ArrayList<>();
        try {
            String pkgName = hashingContext.getPackageName();
            Signature[] sigs = hashingContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature sig : sigs) {
                String hash = HashingContextWrapper.computeHash(pkgName, sig.toCharsString());
                if (hash != null)
                    sigHashes.add(String.format("%s", hash));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(HashingContextWrapper.TAG, "Unable to find package to obtain hash.", e);
        }

        HashMap<String, String> params = Logger.newMap("cmd", "consumer_verification_code_request");
        // consumer must be non-null; its username, password and uid are read directly.
        params.put("username", consumer.username);
        params.put("password", consumer.password);
        Logger.putPair(params, "uid", consumer.uid, "os", "android").useCache = false;
        // The reply always ends in exactly one callback call from CodeValidityCallback, with 0 as
        // the validity on failure.
        WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new CodeValidityCallback(callback));
    }
}
