/*
 * Background loader that fetches the Graph "me" object, parses it and saves it through the
 * controller. It reports SUCCESS only when the parsed JSON has an id. Network failures and parse
 * failures both become an empty JSON object, so every failure ends as an ERROR result rather than
 * an exception.
 */
package com.vallaria.facebook;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.zendetra.loader.CompletedTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoadUserDetails extends AsyncTaskLoader<CompletedTask> {
    private final FacebookController facebook;

    public FacebookLoadUserDetails(Context context, FacebookController facebook) {
        super(context);
        this.facebook = facebook;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Each start forces a new background load instead of waiting for a content change.
        super.forceLoad();
    }

    @Override
    public CompletedTask loadInBackground() {
        String userDetails = retrieveUserDetailsFromFacebook();
        JSONObject responseAsJson = parseUserDetails(userDetails);
        return saveUserDetails(responseAsJson);
    }

    private String retrieveUserDetailsFromFacebook() {
        String facebookPath = "me";
        try {
            return facebook.request(facebookPath);
        } catch (IOException e) {
            // The empty string then fails JSON parsing, which turns an I/O failure into an ERROR
            // result.
            return "";
        }
    }

    private JSONObject parseUserDetails(String userDetails) {
        try {
            return new JSONObject(userDetails);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private CompletedTask saveUserDetails(JSONObject responseAsJson) {
        // The id is the one field getUserInfo reads back. An error body without an id, for
        // example, saves nothing and yields ERROR.
        boolean facebookResponseValid = responseAsJson.has("id");
        if (facebookResponseValid) {
            facebook.saveUserDetails(responseAsJson);
            return new CompletedTask(CompletedTask.Result.SUCCESS);
        }
        return new CompletedTask(CompletedTask.Result.ERROR);
    }
}
