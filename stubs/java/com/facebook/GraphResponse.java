// Stand-in for the Facebook SDK's GraphResponse, used because no registry here serves the Facebook SDK.
// Every response is the SDK's answer when Facebook cannot be reached: no body and no JSON object.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public String getRawResponse() {
        return null;
    }

    public JSONObject getJSONObject() {
        return null;
    }
}
