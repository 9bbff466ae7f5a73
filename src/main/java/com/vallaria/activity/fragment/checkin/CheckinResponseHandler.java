/*
 * Contract for receiving the JSON body of a successful check-in response.
 */
package com.vallaria.activity.fragment.checkin;

import org.codehaus.jackson.JsonNode;

public interface CheckinResponseHandler {
    void checkinStatusChanged(JsonNode json);
}
