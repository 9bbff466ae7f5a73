/*
 * Builds the parameters for a feed post saying a song is liked, naming the venue and city when a
 * venue is given. The message, picture and link are set once in the constructor, and the getters
 * return that same Bundle along with the feed path and POST.
 */
package com.vallaria.facebook;

import android.os.Bundle;

public class FacebookSongLikeDetails implements FacebookCallDetails {
    private final Bundle parameters = new Bundle();
    private static final String POST = "POST";
    private static final String FEED = "feed";

    public FacebookSongLikeDetails(String songName, String artistName, String venueName, String venueCity, String picture, String link) {
        parameters.putString("message", buildMessage(songName, artistName, venueName, venueCity));
        parameters.putString("picture", picture);
        parameters.putString("link", link);
    }

    private String buildMessage(String songName, String artistName, String venueName, String venueCity) {
        // A null or empty venue name leaves out both venue and city, so songName "X" and
        // artistName "Y" give "Likes X by Y".
        if(venueName == null || venueName.equals("")) {
            return "Likes " + songName + " by " + artistName;
        }
        return "Is liking " + songName + " by " + artistName + " at " + venueName + " " + venueCity;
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
