/*
 * A started service that asks for GPS updates at most every 5 s and 10 m, and removes them in
 * onDestroy. On each fix, if CurrentBookingPage.startLocation is set, it rewrites
 * EndTrip.estimate_distance as the straight-line km from that start point. Without a start point,
 * fixes are ignored.
 */
package com.driver.funnflydriver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.driver.funnflydriver.CurrentBooking.CurrentBookingPage;

/**
 * Follows the driver's location while the Container runs and keeps the km of the ride in progress
 * (from where its Start button was pressed) for EndTrip.
 */
public class LocationUpdaterService extends Service implements LocationListener {

    LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        } catch (SecurityException e) {
            Log.v("LocationUpdaterService", "location permission not granted");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (CurrentBookingPage.startLocation != null) {
            // distanceTo gives metres, so 2500 m is stored as "2.5". It is the direct distance to
            // the latest fix, not the road distance driven.
            EndTrip.estimate_distance = String.valueOf(CurrentBookingPage.startLocation.distanceTo(location) / 1000);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Stops the listener so it no longer receives fixes once the service is gone.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
