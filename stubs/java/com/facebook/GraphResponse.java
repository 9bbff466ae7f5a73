// Stand-in for the Facebook SDK's GraphResponse: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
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
