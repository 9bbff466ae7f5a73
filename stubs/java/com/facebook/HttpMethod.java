// Stand-in for the Facebook SDK's HttpMethod: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
