/*
 * Application subclass that sets up process-wide services once in onCreate and exposes them
 * through static getters. These services are the image loader, the Facebook and Twitter helpers,
 * the intent factory, a user-agent string and the bitmask of detected apps. onCreate stores the
 * instance first, so getContext, getFacebook and the location helpers work only after the
 * application has been created. getLocation falls back from the library's live fix to an in-memory
 * copy, then to the copy saved in the account.
 */
package com.vallaria.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.FacebookSdk;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;
import com.novoda.imageloader.core.loader.Loader;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.facebook.FacebookAppDetector;
import com.vallaria.facebook.FacebookController;
import com.vallaria.factory.IntentFactory;
import com.vallaria.twitter4j.android.TwitterAPI;
import com.vallaria.utils.Installation;
import com.zendetra.utils.DebugLogConfig;

import io.nlopez.smartlocation.SmartLocation;

import java.io.File;

import org.codehaus.jackson.map.ObjectMapper;

public class VallaRia
extends Application
{
    /**
     * Bit flags combined into appMask; each is a distinct power of two so they can be OR'd
     * together and tested separately.
     */
    public static final int APP_FACEBOOK_INSTALLED = 1;
    public static final int APP_TWITTER_INSTALLED  = 2;
    public static final int APP_UBER_INSTALLED     = 4;

    public static final String API_STATUS_URL = "https://api4.musicapp.example/status";

    private static  final String PROFILE_PIC_JPEG = "sdj_profile_pic.jpeg";

    public static final String ACTION_LOCATION_UPDATED = "com.vallaria.action.LOCATION_UPDATED";

    public static final String FILE_PROVIDER = "com.vallaria.provider";

    public static final boolean LOCATION_DEBUG = false;

    /**
     * Returns null until onCreate has run.
     */
    public static VallaRia getContext()
    {
        return  vallaRiaInstance;
    }

    public static IntentFactory getIntentFactory() { return intentFactory; }

    private static final String    BUGSENSE_KEY    = "BUGSENSE_API_KEY";

    private static IntentFactory   intentFactory = null;

    private static VallaRia        vallaRiaInstance;
    private static FacebookController facebook = null;


    private static boolean 			isInDebugMode       = false;
    private ObjectMapper objectMapper;

    /**
     * onCreate sets only the Facebook bit here.
     */
    private static int     appMask = 0;
    private static String  userAgent;

    private static Location lastKnownLocation = null;

    private static ImageManager imageManager;

    private static TwitterAPI     twitterAPI = null;


    private static final String DALVIK = "Dalvik";
    private static final String EMPTY = "";
    private static final String JAVA_VM_NAME_PROPERTY = "java.vm.name";

    /**
     * Fifteen days in milliseconds: 15*24*60*60*1000 = 1,296,000,000, which still fits in an int
     * before widening to long.
     */
    private static final long   IMAGE_CACHE_LIFETIME = 15 * 24 * 60 * 60 * 1000;

    /**
     * Two minutes in milliseconds, 120,000.
     */
    private static final int LOCATION_INTERVAL_UPDATE = 2 * 60 * 1000;
    private static final int LOCATION_DISTANCE_UPDATE = 50;

    private static final int IMAGELOADER_CACHE_SIZE = 25;

    public static String getUserAgent() { return userAgent; }

    public static int appMask() { return appMask; }

    public static boolean isInDebugMode() { return isInDebugMode; }

    public static boolean facebookIsInstalledOnDevice()
    {
        // Masking isolates one bit; for example, appMask 3 & 1 = 1, so Facebook counts as
        // installed.
        return ((appMask & APP_FACEBOOK_INSTALLED) == APP_FACEBOOK_INSTALLED);
    }


    static
    {
        // check if we're running on Android's Dalvik VM
        runningOnDalvikVm();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set before anything else so that static helpers calling getContext work from this point
        // on.
        vallaRiaInstance = this;

        // Chooses between debug logging and crash reporting before any other service starts.
        setDebugMode();

        initImageLoader();

        FacebookSdk.sdkInitialize(this);

        FacebookAppDetector appDetector = new FacebookAppDetector(this);
        // Using |= keeps any bits already set and adds only the Facebook flag.
        appMask |= ((appDetector.isInstalledOnDevice()) ? APP_FACEBOOK_INSTALLED : 0);

        // Built as "Android " followed by the installation id.
        userAgent = generateUniqueUserAgentId();

        objectMapper = new ObjectMapper();

        twitterAPI = TwitterAPI.getInstance(this);

        intentFactory = new IntentFactory(this);
    }

    private String generateUniqueUserAgentId()
    {
        return "Android " + Installation.getId(this);
    }


    private void setDebugMode()
    {
        // A nonzero result of the bitwise AND with FLAG_DEBUGGABLE means the app was built
        // debuggable.
        isInDebugMode = (0 < (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (isInDebugMode)
            setupDebugOptions();
        else
            setupReleaseOptions();
    }

    private void setupDebugOptions()
    {
        DebugLogConfig.enable();
    }

    private void setupReleaseOptions()
    {
        BugSenseHandler.setup(this, BUGSENSE_KEY);
    }

    private void initImageLoader()
    {
        // Keeps up to 25 entries in the LRU cache and includes query strings in the cache key, so
        // URLs that differ only in their query are cached separately. Cached images expire after
        // IMAGE_CACHE_LIFETIME.
        LoaderSettings settings = new LoaderSettings.SettingsBuilder()
                .withCacheManager(new LruBitmapCache(this, IMAGELOADER_CACHE_SIZE))
                .withEnableQueryInHashGeneration(true)
                .withAsyncTasks(false)
                .withExpirationPeriod(IMAGE_CACHE_LIFETIME)
                .build(this);

        imageManager = new ImageManager(this, settings);

    }

    public static Loader getImageLoader()
    {
        // imageManager is null until onCreate has run, so calling this earlier throws.
        return imageManager.getLoader();
    }

    public ObjectMapper getObjectMapper() { return  objectMapper; }

    public static TwitterAPI getTwitterAPI()
    {
        return twitterAPI;
    }

    public static FacebookController getFacebook()
    {
        // Created on the first call and reused after that.
        if (facebook == null)
            facebook = new FacebookController(getContext());

        return facebook;
    }


    private static boolean runningOnDalvikVm() {
        // Compares the java.vm.name property with Dalvik, using an empty default so that a missing
        // property gives false instead of a null.
        return System.getProperty(JAVA_VM_NAME_PROPERTY, EMPTY).equals(DALVIK);
    }



    public static Location getLocation()
    {
        SmartLocation smartlocation = SmartLocation.with(getContext());
        // Tries the location library's last fix first; if there is none, it falls back to the
        // in-memory value and then to the one saved in the account.
        Location location = smartlocation.location().getLastLocation();
        if (location == null)
        {
            location = lastKnownLocation;
            if (location == null)
            {
                VallaRiaAccount account = new VallaRiaAccount(getContext());
                location = account.getLastKnownLocation();
            }

            Log.d("Location", "VallaRia::getLocation: getting last know location from account: " + location.toString());
         }
        else
            Log.d("Location", "VallaRia::getLocation: " + location.toString());
        return location;
    }

    public static void storeLastKnownLocation(Location location)
    {
        // Stored both in memory and in the account, so getLocation can fall back to either source.
        lastKnownLocation = location;
        VallaRiaAccount account = new VallaRiaAccount(getContext());
        account.setLastKnownLocation(lastKnownLocation);
    }

    public static boolean haveHadALocation()
    {
        Location loc = getLocation();
        // Treats exactly 0,0 as never having had a fix; for example, latitude 0 with longitude
        // 12.5 still counts as a location.
        return (loc.getLatitude() != 0 || loc.getLongitude() != 0);
    }


    public static File getProfilePicFile(Context context)
    {
        // Uses a fixed name in the external cache directory, so every call points at the same
        // file.
        String cachePath  = context.getExternalCacheDir().getPath();
        return new File(cachePath, PROFILE_PIC_JPEG);
    }


}
