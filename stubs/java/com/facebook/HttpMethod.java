// Stand-in for the Facebook SDK's HttpMethod, used because no registry here serves the Facebook SDK.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
