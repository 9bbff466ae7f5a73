// Small replacement for SmartLocation's OnLocationUpdatedListener, used because no registry here serves SmartLocation.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
