// Stand-in for Google Maps' MarkerOptions, used because no registry here serves Google Maps.
// The options are kept in public fields for tests.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1f;
    public LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
