// Small replacement for SmartLocation's OnLocationUpdatedListener: the served library (3.2.4) needs play-services-location 9.0.2, which no registry here serves.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
