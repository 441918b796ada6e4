/*
 * Reduces a JSON reply to a success flag. The caller receives the error unchanged and true only
 * when error is null; the JSON body is ignored.
 */
package app.consumer;

import org.json.JSONObject;

import app.image.BaseManager.ResultCallback;
import app.web.request.WebsiteConnector;

public final class ResultForwarder implements WebsiteConnector.JsonCallback
{
	public final ResultCallback callback;	
	
	@Override
	public void onResult(String error, JSONObject result)
	{			
		callback.onResult(error, error == null);
	}
	
	public ResultForwarder(ResultCallback callback)
	{
		this.callback = callback;
	}	
}
