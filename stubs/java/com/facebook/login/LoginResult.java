// Stand-in for the Facebook SDK's LoginResult: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
