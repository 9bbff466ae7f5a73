// Stand-in for Google Maps' BitmapDescriptor, used because no registry here serves Google Maps.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
