/*
 * Stand-in for Google Maps' MapView (see MapFragment): the app only declares a field of this type.
 */
package com.google.android.gms.maps;

public class MapView {
}
