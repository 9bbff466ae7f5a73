/*
 * Receives the outcome of getProfilePic: either the decoded bitmap or a user-facing error message.
 */
package com.vallaria.facebook;

import android.graphics.Bitmap;

public interface FacebookProfilePicCallback {
    void onGetFacebookProfilePicSuccess(Bitmap bmp);
    void onGetFacebookProfilePicFailed(String errorMsg);
}
