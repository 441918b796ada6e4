/*
 * Reads the "code_validity" number from a verification-code reply and always calls the callback
 * exactly once with it. Validity defaults to 0, so a missing result, a missing field or a parse
 * failure all deliver 0.
 */
package app.consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.image.BaseManager;
import app.web.request.WebsiteConnector;

public final class CodeValidityCallback implements WebsiteConnector.JsonCallback {

    public final BaseManager.ResultCallback callback;

    public CodeValidityCallback(BaseManager.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String errorMessage, JSONObject json) {
        long validity = 0;
        try {
            JSONObject result = null;
            if (json != null && json.has("result") && !json.isNull("result"))
                result = json.getJSONObject("result");
            if (result != null && result.has("code_validity"))
                validity = JsonUtils.getLong(result, "code_validity");
        } catch (JSONException error) {
            // The parse error replaces any message from the connector. For example, a reply of
            // {"result":{"code_validity":300}} with no error gives (null, 300), while a JSON null
            // json gives (errorMessage, 0).
            errorMessage = error.getMessage();
        }
        // The long is boxed to a Long, and the connector's errorMessage is passed through even
        // when a validity was read.
        callback.onResult(errorMessage, validity);
    }
}
