/*
 * Holds session values set through its setters and copies them into each request's query string
 * before the request proceeds. User, password and app mask always go in. The coordinates go in
 * only when a location is set, and the token only when it is not empty. A parameter already in the
 * request URL is left as the call set it.
 */
package com.vallaria.api.interceptors;

import android.location.Location;
import android.text.TextUtils;

import com.vallaria.constants.Params;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the parameters that every request carries: user, password, app mask, location and the
 * token of the last response.
 */
public class ParamInserter implements Interceptor {

    /**
     * Empty until set, so until then they are sent as empty parameters.
     */
    private String user = "";
    private String password = "";
    private int appMask = 0;
    private Location location;
    private String token;

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAppMask(int appMask) {
        this.appMask = appMask;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl requestUrl = chain.request().url();
        HttpUrl.Builder url = requestUrl.newBuilder();
        add(requestUrl, url, Params.USER_PARAM, user);
        add(requestUrl, url, Params.PASSWORD_PARAM, password);
        add(requestUrl, url, Params.APPMASK_PARAM, String.valueOf(appMask));
        if (location != null) {
            // For example, latitude 51.5 and longitude -0.12 are sent as 51.5,-0.12.
            add(requestUrl, url, Params.COORDS_PARAM, location.getLatitude() + "," + location.getLongitude());
        }
        if (!TextUtils.isEmpty(token)) {
            add(requestUrl, url, "token", token);
        }
        return chain.proceed(chain.request().newBuilder().url(url.build()).build());
    }

    /**
     * A parameter that the call gives itself (a password being changed, say) is kept as given.
     */
    private static void add(HttpUrl requestUrl, HttpUrl.Builder url, String name, String value) {
        if (requestUrl.queryParameter(name) == null) {
            url.addQueryParameter(name, value);
        }
    }
}
