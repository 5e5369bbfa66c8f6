/*
 * Stand-in for Google Maps' SupportMapFragment (see MapFragment): the app only declares a field of
 * this type.
 */
package com.google.android.gms.maps;

public class SupportMapFragment {
}
