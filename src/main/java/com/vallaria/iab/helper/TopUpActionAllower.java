/*
 * Decides whether a top-up action may be shown for an activity. The caller passes the activity's
 * class and its extras. isAllowed then requires Froyo or newer, plus either a class from the fixed
 * list or a true WANT_TO_DISPLAY_TOP_UP_ACTION extra.
 */
package com.vallaria.iab.helper;

import android.os.Build;
import android.os.Bundle;

import com.vallaria.activity.MusicDigest;
import com.vallaria.activity.MusicSelection;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.TuneIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TopUpActionAllower {
    public static final String WANT_TO_DISPLAY_TOP_UP_ACTION = "com.vallaria.wantToDisplayTopUpAction";

    /**
     * Matched by exact class equality in areAllowedFromActivity, so a subclass of a listed
     * activity does not qualify through this list.
     */
    private static final Class[] IAB_ALLOWED_ACTIVITIES = new Class[]{MusicSelection.class, MusicDigest.class, TuneIn.class};
    private static final List IAB_ALLOWED_ACTIVITIES_LIST =
            Collections.unmodifiableList(Arrays.asList(IAB_ALLOWED_ACTIVITIES));

    private final Class<? extends VallaRiaFragmentActivity> activityClass;
    private final boolean activityWantsToDisplayAction;

    public TopUpActionAllower(Class<? extends VallaRiaFragmentActivity> activity, Bundle extras) {
        activityClass = activity;
        // An absent key reads as false; extras itself must not be null.
        activityWantsToDisplayAction = extras.getBoolean(WANT_TO_DISPLAY_TOP_UP_ACTION);
    }

    public boolean isAllowed() {
        return !isEclairOrOlder() && areAllowedFromActivity();
    }

    private boolean isEclairOrOlder() {
        boolean isEclairOrOlder = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
        return isEclairOrOlder;
    }

    private boolean areAllowedFromActivity() {
        boolean allowedFromAllowedActivity = IAB_ALLOWED_ACTIVITIES_LIST.contains(activityClass);
        boolean allowedFromIntent = activityWantsToDisplayAction;
        return allowedFromAllowedActivity || allowedFromIntent;
    }
}
