package com.vallaria.facebook;

import android.os.Bundle;

public class FacebookCheckinDetails implements FacebookCallDetails {

    private final static String POST = "POST";

    private final String userId;
    private final Bundle parameters;

    /**
     * Instantiate a new check-in supplying the message to post to Facebook,
     * the Facebook place ID, and the latitude and longitude of the spot.
     * The user ID is read from the details stored by the
     * {@link FacebookController}.
     *
     * @param facebook  The current Facebook controller.
     * @param message   The message to be posted to Facebook. It is not
     *                  validated in this class.
     * @param place     The Facebook place ID to be posted.
     * @param latitude  The latitude of the place in decimal format
     * @param longitude The longitude of the place in decimal format.
     */
    public FacebookCheckinDetails(FacebookController facebook, String message, String place,
            float latitude, float longitude) {
        // The user id is read once here, so the path stays fixed even if the stored details change
        // later.
        this.userId = facebook.getUserInfo().id;
        this.parameters = new Bundle();
        parameters.putString("message", message);
        parameters.putString("place", place);
        // Sent as a JSON object string. For example, 51.5f and -0.12f give
        // {"latitude":51.5,"longitude":-0.12}.
        String coordinates = "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}";
        parameters.putString("coordinates", coordinates);
    }

    @Override
    public String getFacebookPath() {
        return userId + "/checkins";
    }

    @Override
    public Bundle getParameters() {
        return parameters;
    }

    @Override
    public String getHttpMethod() {
        return POST;
    }

}
