/*
 * Builds a plain-text ACTION_SEND intent inviting someone to meet at a venue. The body stacks a
 * localized prefix, the venue name, a suffix, an optional note and a sign-off with the account's
 * user name, each block but the last followed by a blank line; the subject repeats the prefix. The
 * account is created from the Facebook SDK's application context, so the SDK must be initialised
 * before this is called.
 */
package com.vallaria.factory;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.auth.VallaRiaAccount;

public class ShareFactory
{
    public static Intent shareMeetMeAtVenue(Activity activity, String venueName, String extraNote)
    {
        VallaRiaAccount account = new VallaRiaAccount(FacebookSdk.getApplicationContext());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String text = activity.getString(R.string.venue_meet_me_at_prefix) + "\n\n";
        text += venueName + "\n\n";
        text += activity.getString(R.string.venue_meet_me_at_suffix) + "\n\n";
        // A null or empty note is skipped entirely and adds no blank block.
        if (!TextUtils.isEmpty(extraNote))
        {
            text += extraNote + "\n\n";
        }
        text += activity.getString(R.string.venue_share_from) + " " + account.getUserName() + " " +
                activity.getString(R.string.venue_share_via_vallaria);

        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.venue_meet_me_at_prefix));
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }
}
