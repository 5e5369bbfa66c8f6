/*
 * Gives the driver's last known position without waiting for a new fix: GPS first, then the
 * network provider. It returns null when neither has a fix or location permission is missing. Each
 * call also records in isGPSEnabled whether GPS is switched on.
 */
package com.driver.funnflydriver;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The driver's last known location: from GPS, else from the network, or null.
 */
public class GetLocation {

    public static boolean isGPSEnabled = false;
    LocationManager locationManager;

    public GetLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        Location location = null;
        // Set before the lookup, so it is updated even when the permission check below fails.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.v("GetLocation", "location permission not granted");
        }
        return location;
    }
}
