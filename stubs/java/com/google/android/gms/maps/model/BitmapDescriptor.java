/*
 * Stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.MapFragment): a
 * marker's icon, which this stand-in does not draw.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
