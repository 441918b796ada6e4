/*
 * A JSON callback that discards every reply; INSTANCE is one shared object for requests whose
 * answer is not needed.
 */
package app.consumer;

import app.web.request.WebsiteConnector;

import org.json.JSONObject;

public final class NoOpCallback implements WebsiteConnector.JsonCallback {
	public static final NoOpCallback INSTANCE = new NoOpCallback();

	@Override
	public final void onResult(String error, JSONObject result) {
	}
}
