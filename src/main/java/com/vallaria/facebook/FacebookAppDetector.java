package com.vallaria.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class FacebookAppDetector {

    /**
     * Deep-link URI used only to find which installed apps claim to open Facebook pages.
     */
    private static final String FB_PAGE_URI = "fb://page";
    private final PackageManager packageManager;
    private final String applicationSignature;

    public FacebookAppDetector(Context context) {
        packageManager = context.getPackageManager();
        applicationSignature = FacebookSdk.getApplicationSignature(context);
    }

    public boolean isInstalledOnDevice() {
        List<ResolveInfo> possibilities = getPotentialListOfFacebookApps();
        for (ResolveInfo info : possibilities) {
            String packageName = info.activityInfo.packageName;
            // Returns on the first candidate that passes; an empty list yields false.
            if (appIsFacebook(packageName)) {
                return true;
            }
        }
        return false;
    }

    private List<ResolveInfo> getPotentialListOfFacebookApps() {
        Uri uri = Uri.parse(FB_PAGE_URI);
        Intent fbPageIntent = new Intent(Intent.ACTION_VIEW);
        fbPageIntent.setData(uri);
        List<ResolveInfo> possibilities = packageManager.queryIntentActivities(
                fbPageIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Null guard so the caller can always iterate.
        if (possibilities == null) {
            return new ArrayList<>();
        }
        return possibilities;
    }

    private boolean appIsFacebook(String packageName) {
        try {
            // GET_SIGNATURES is needed for PackageInfo.signatures to be filled in.
            int flags = PackageManager.GET_SIGNATURES;
            // A package removed between the query and this lookup throws NameNotFoundException,
            // which counts as no match.
            PackageInfo appPackage = packageManager.getPackageInfo(packageName, flags);
            for (Signature signature : appPackage.signatures) {
                if (signature.toCharsString().equals(applicationSignature)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
