// Stand-in for the Facebook SDK's FacebookException, used because no registry here serves the Facebook SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
}
