/*
 * Replaces the User-Agent header of each request with the string given at construction, then lets
 * the chain go on.
 */
package com.vallaria.api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the app's own user agent with every request.
 */
public class CustomUserAgent implements Interceptor {

    private final String userAgent;

    public CustomUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
