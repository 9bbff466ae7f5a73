// Stand-in for the Facebook SDK's GraphResponse, used because no registry here serves the Facebook SDK.
// Every response is a Graph error: there is no Facebook service here.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private static final String RAW = "{\"error\":{\"message\":\"Facebook is not available here\"}}";

    public String getRawResponse() {
        return RAW;
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(RAW);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
