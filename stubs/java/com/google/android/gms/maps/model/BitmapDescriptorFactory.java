/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (see com.google.android.gms.maps.MapFragment).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
