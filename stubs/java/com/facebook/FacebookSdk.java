// Stand-in for the Facebook SDK's FacebookSdk: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** No Facebook app signature is known here, so no installed app matches it. */
    public static String getApplicationSignature(Context context) {
        return null;
    }
}
