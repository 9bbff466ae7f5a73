// Stand-in for Google Maps' BitmapDescriptorFactory, used because no registry here serves Google Maps.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
