/*
 * Submits a verification code for the given profile. It posts
 * consumer_verification_code_submission to gateway.php with that profile's username, password and
 * uid plus the code. The reply goes to SaveConsumerCallback with the same profile.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.delivery.model.UserProfile;
import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class VerificationCodeTask implements Runnable {
	public final ConsumerManager appState;
	public final UserProfile consumer;
	public final String code;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void run() {
		HashMap<String, String> params = Logger.newParams(appState, "cmd", "consumer_verification_code_submission");
		// The credentials come from the consumer passed in, not from appState.consumer, which
		// NameChangeCallback clears when verification is required.
		params.put("username", consumer.username);
		params.put("password", consumer.password);

		Logger.putPair(params, "uid", consumer.uid, "code", code).useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new SaveConsumerCallback(appState, consumer, context, callback));
	}

	public VerificationCodeTask(ConsumerManager appState, UserProfile consumer, String code, Context context, BaseManager.ResultCallback callback) {
		this.appState = appState;
		this.consumer = consumer;
		this.code = code;
		this.context = context;
		this.callback = callback;
	}
}
