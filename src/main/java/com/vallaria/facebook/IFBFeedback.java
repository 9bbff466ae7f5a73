/*
 * Callback with one method taking a response object and one taking an exception.
 */
package com.vallaria.facebook;

public interface IFBFeedback {
    void onComplete(Object response);
    void onError(Exception e);
}
