// Plain stand-in for a Spotify sign-in, used because Spotify's service cannot be had here.
// It keeps nothing in the cache folder and asks no server. Its rule: a user name that is not blank
// and a password of at least MIN_PASSWORD_LENGTH characters sign in; anything else is refused.
// A sign-in answers with an opaque credentials blob (not the password) for the app to store.
package com.spotify.session;

import java.util.UUID;

public class SpotifySession {
    public static final int MIN_PASSWORD_LENGTH = 6;

    /** The cache folder is where the service would keep its session files; the stand-in has none. */
    public SpotifySession(String cacheDirectory) {
    }

    /** The credentials blob, or null when the sign-in is refused. */
    public String logIn(String user, String password) {
        if (user == null || user.trim().isEmpty() || password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return null;
        }
        return UUID.randomUUID().toString();
    }
}
