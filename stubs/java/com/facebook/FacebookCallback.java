// Stand-in for the Facebook SDK's FacebookCallback: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
