/*
 * Posts a consumer_register command to gateway.php with the new username, password, name and
 * surname. ConsumerLoginCallback handles the reply and receives the password and the caller's
 * callback separately.
 */
package app.consumer;

import android.content.Context;

import java.util.HashMap;

import app.util.Logger;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class RegisterTask implements Runnable {
	public final String username;
	public final String password;
	public final String name;
	public final String surname;
	public final Context context;
	public final BaseManager.ResultCallback callback;

	@Override
	public final void run() {
		// Unlike the other tasks, the map starts empty instead of coming from Logger.newParams, as
		// this task holds no appState to pass.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "consumer_register");
		params.put("username", username);
		params.put("password", password);

		Logger.putPair(params, "name", name, "surname", surname).useCache = false;
		WebsiteConnector.getInstance().sendRequest(context, WebsiteConnector.HttpMethod.POST, "gateway.php", params, new ConsumerLoginCallback(password, callback, context));
	}

	public RegisterTask(String username, String password, String name, String surname, Context context, BaseManager.ResultCallback callback) {
		this.username = username;
		this.password = password;
		this.name = name;
		this.surname = surname;
		this.context = context;
		this.callback = callback;
	}
}
