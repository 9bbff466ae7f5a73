// Stand-in for the Facebook SDK's FacebookException: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
package com.facebook;

public class FacebookException extends RuntimeException {
}
