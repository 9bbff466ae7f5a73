// Stand-in for the Facebook SDK's AccessToken: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
// The current token lives only in memory; nothing but a test sets it.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** For tests: a login answers onSuccess with this token, or onCancel while it is null. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
