// Stand-in for BugSense's BugSenseHandler, used because no registry here serves BugSense.
// No crash reports are sent.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {
    public static void setup(Context context, String apiKey) {
    }
}
