// Stand-in for Google Maps' OnMapReadyCallback, used because no registry here serves Google Maps.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
