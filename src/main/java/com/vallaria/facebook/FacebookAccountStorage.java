/*
 * Persists the Facebook session in a private SharedPreferences file. It stores the token string,
 * its expiry in milliseconds and selected fields of the user profile JSON. Having a stored token
 * is what counts as logged in, and the user ID read back feeds FacebookUserInfo. Token and profile
 * share one file, so clearing wipes both, and every write goes through the synchronous commit.
 */
package com.vallaria.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;

import org.json.JSONObject;

class FacebookAccountStorage {

    /**
     * Name of the preferences file that holds every key below.
     */
    private static final String FACEBOOK_KEY = "facebook-session";

    private static final String FACEBOOK_TOKEN = "facebook_access_token";
    private static final String FACEBOOK_EXPIRES = "facebook_expires_in";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String USERNAME = "username";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String EMPTY_FIELD = "";
    private static final String INVALID_TOKEN = null;
    private static final int INVALID_EXPIRATION = -1;

    private final Context context;

    FacebookAccountStorage(Context context) {
        // Keeps the application context, so this object never holds an activity alive.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getFacebookPreferences() {
        return context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE);
    }

    boolean saveTokenDetails(AccessToken token) {
        SharedPreferences preferences = getFacebookPreferences();
        SharedPreferences.Editor editor = preferences.edit();         
        editor.putString(FACEBOOK_TOKEN, token.getToken());
        // Expiry is stored as epoch milliseconds from Date.getTime().
        editor.putLong(FACEBOOK_EXPIRES, token.getExpires().getTime());
        // commit() writes synchronously and reports success, which is passed back to the caller.
        return editor.commit();
    }

    void clearStoredDetails() {
        SharedPreferences.Editor editor = getFacebookPreferences().edit();
        // Removes every key in the file, including the profile fields, not just the token.
        editor.clear();
        editor.commit();
    }

    void saveUserDetails(JSONObject user) {
        SharedPreferences.Editor editor = getFacebookPreferences().edit();
        saveField(ID, user, editor);
        saveField(NAME, user, editor);
        saveField(FIRST_NAME, user, editor);
        saveField(LAST_NAME, user, editor);
        saveField(USERNAME, user, editor);
        saveField(EMAIL, user, editor);
        editor.commit();
    }

    private void saveField(String fieldName, JSONObject user, SharedPreferences.Editor editor) {
        // optString yields an empty string for a missing field, so absent profile fields are
        // stored as empty rather than skipped.
        editor.putString(fieldName, user.optString(fieldName));
    }

    private String readField(String fieldName) {
        // Missing keys read as the empty default.
        return getFacebookPreferences().getString(fieldName, EMPTY_FIELD);
    }

    FacebookUserInfo getUserInfo() {
        String id = readField(ID);
        return new FacebookUserInfo(id);
    }

    boolean hasStoredToken() {
        String access_token = readField(FACEBOOK_TOKEN);
        // A token key never written or already cleared reads as empty, so this is false before the
        // first save and after clearStoredDetails.
        return !access_token.equals(EMPTY_FIELD);
    }

}
