/*
 * Reduces a JSON reply to a success flag. The caller gets the error and Boolean true when the
 * error is null, false otherwise, and the reply body is ignored.
 */
package app.consumer;

import app.image.BaseManager;
import app.web.request.WebsiteConnector;

import org.json.JSONObject;

public final class ResultFlagCallback implements WebsiteConnector.JsonCallback {
	public final BaseManager.ResultCallback callback;

	@Override
	public final void onResult(String error, JSONObject result) {
		callback.onResult(error, error == null);
	}

	public ResultFlagCallback(BaseManager.ResultCallback callback) {
		this.callback = callback;
	}
}
