/*
 * Pins an activity to the screen orientation it has right now. lock() reads the display's current
 * rotation and hands it to lockActivityOrientation. On newer platforms that method asks for the
 * platform's locked mode; on older ones it maps the rotation to a fixed orientation constant.
 */
package com.vallaria.iab.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

public class ScreenOrientationLocker {
    /**
     * API level compared with SDK_INT; at or above it the locked mode is used and the measured
     * rotation is ignored.
     */
    private static final int JELLY_BEAN_4_3 = 18;
    private static final int SCREEN_ORIENTATION_LOCKED = 14;

    private final Activity activity;
    private final Display display;

    public ScreenOrientationLocker(Activity activity, Display display) {
        this.activity = activity;
        this.display = display;
    }

    public void lock() {
        lockActivityOrientation(getScreenOrientation());
    }

    private int getScreenOrientation() {
        // Both calls give a Surface.ROTATION_* value; devices before Froyo only have
        // getOrientation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? display.getRotation() : display.getOrientation();
    }

    private void lockActivityOrientation(int screenOrientation) {
        boolean isAndroidVersion4_3OrNewer = Build.VERSION.SDK_INT >= JELLY_BEAN_4_3;
        if (isAndroidVersion4_3OrNewer) {
            activity.setRequestedOrientation(SCREEN_ORIENTATION_LOCKED);
        } else {
            // Rotation maps to orientation as follows: 0 is portrait, 90 landscape, 180 reverse
            // portrait and 270 reverse landscape. Any other value matches no case, so nothing is
            // requested.
            switch (screenOrientation) {
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Can be either
                    // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or
                    // ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Can be either
                    // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT or
                    // ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT.
                    break;
            }
        }
    }
}
