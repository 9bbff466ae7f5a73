/*
 * Holds the parameters for a POST to the feed path saying a venue is liked. The message, picture
 * and link are set once in the constructor.
 */
package com.vallaria.facebook;

import android.os.Bundle;

public class FacebookVenueLikeDetails implements FacebookCallDetails {
    private final Bundle parameters = new Bundle();
    private static final String POST = "POST";
    private static final String FEED = "feed";

    public FacebookVenueLikeDetails(String venueName, String picture, String link) {
        // String concatenation turns a null venueName into "Likes null".
        parameters.putString("message", "Likes " + venueName);
        parameters.putString("picture", picture);
        parameters.putString("link", link);
    }

    @Override
    public Bundle getParameters() {
        return parameters;
    }

    @Override
    public String getFacebookPath() {
        return FEED;
    }

    @Override
    public String getHttpMethod() {
        return POST;
    }
}
