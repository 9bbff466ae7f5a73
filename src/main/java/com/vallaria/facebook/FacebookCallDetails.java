package com.vallaria.facebook;

import android.os.Bundle;

/**
 * Simple representation of a call to Facebook.
 */
public interface FacebookCallDetails {

    /**
     * @return The Graph API path of this call without a leading slash,
     * e.g. me/feed
     */
    String getFacebookPath();

    /**
     * @return The HTTP verb to use when making a call to Facebook, e.g. GET,
     * POST, DELETE, given as the name of a {@link com.facebook.HttpMethod}
     * constant.
     */
    String getHttpMethod();

    /**
     * Parameters sent with the call, for example message, place and coordinates for a check-in.
     */
    Bundle getParameters();

}
