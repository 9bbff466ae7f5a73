// Small replacement for SmartLocation: the served library (3.2.4) needs play-services-location 9.0.2,
// which no registry here serves. It works over Android's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static class LocationControl {
        // One set of updates at a time, so stop() works from any with(...).location() chain.
        private static LocationListener active;

        private final LocationManager manager;

        LocationControl(LocationManager manager) {
            this.manager = manager;
        }

        /** The newest last-known fix of all providers; null when there is none or no permission. */
        public Location getLastLocation() {
            Location newest = null;
            for (String provider : manager.getProviders(false)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
            return newest;
        }

        /** Updates from every enabled provider go to the listener on the main thread until stop(). */
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            active = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : manager.getProviders(true)) {
                try {
                    manager.requestLocationUpdates(provider, 10000, 10, active, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }

        public void stop() {
            if (active != null) {
                manager.removeUpdates(active);
                active = null;
            }
        }
    }
}
