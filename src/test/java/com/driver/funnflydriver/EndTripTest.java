/*
 * Checks the End Trip screen: the fares a PNR brings back from the local service, the running km
 * it shows, and how LocationUpdaterService writes the ride distance into the static
 * EndTrip.estimate_distance. Methods run in name order because estimate_distance and
 * CurrentBookingPage.startLocation are static and keep their values from one test to the next.
 * Each fare check goes through fetch, which submits a PNR and polls until the running km reads as
 * expected.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;

import com.driver.funnflydriver.CurrentBooking.CurrentBookingPage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * End trip from the side menu, and the ride's distance it shows. The first test by name reads
 * EndTrip.estimate_distance as a fresh app has it; only the others here change it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTripTest extends AppTest {

    /** Asks for the fares of a PNR and waits for the running km to show expected. */
    static void fetch(EndTrip endTrip, String pnr, String runningKm) {
        type(endTrip, R.id.edt_pnr, pnr);
        click(endTrip.findViewById(R.id.btnGetPnr));
        // The fares arrive after the button press, so the running-km field is polled until it
        // shows the expected text.
        waitFor(() -> text(endTrip.getWindow().getDecorView(), R.id.tvv26).equals(runningKm));
    }

    @Test
    public void endTripShowsTheFaresOfAPnrBeforeAnyRide() {
        Container container = container();
        click(container.findViewById(R.id.rl_endtrip));
        assertEquals(EndTrip.class.getName(), waitForStart(container));
        EndTrip endTrip = Robolectric.setupActivity(EndTrip.class);

        // With no PNR typed, the screen only asks for one.
        click(endTrip.findViewById(R.id.btnGetPnr));
        assertEquals("Enter PNR Number", ShadowToast.getTextOfLatestToast());

        // No ride has been measured, so running km is the agreed 250 km a day times 2 days, shown
        // as 500.0.
        fetch(endTrip, "PNR3001", "500.0");
        assertEquals("2000", text(endTrip.getWindow().getDecorView(), R.id.tvv1));
        assertEquals("250", text(endTrip.getWindow().getDecorView(), R.id.tvv2));
        assertEquals("1000", text(endTrip.getWindow().getDecorView(), R.id.tvv19));
        assertEquals("7400", text(endTrip.getWindow().getDecorView(), R.id.tvv28));
        assertEquals("2", text(endTrip.getWindow().getDecorView(), R.id.tvv6));
    }

    @Test
    public void runningKmIsTheLargerOfTheMeasuredAndTheAgreedKm() {
        // A measured 120.5 km is below the agreed 500, so 500.0 still shows.
        EndTrip.estimate_distance = "120.5";
        EndTrip endTrip = Robolectric.setupActivity(EndTrip.class);
        // the booking's days agree 250 km x 2, more than was measured
        fetch(endTrip, "PNR3001", "500.0");

        // A measured 612.25 km exceeds the agreed 500, so a second fetch on the same screen shows
        // 612.25.
        EndTrip.estimate_distance = "612.25";
        fetch(endTrip, "PNR3001", "612.25");
    }

    @Test
    public void rideDistanceIsMeasuredFromTheStartOfTheRide() {
        // Both statics are reset because the earlier tests in this class set them.
        EndTrip.estimate_distance = "0";
        CurrentBookingPage.startLocation = null;
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Container container = container();
        // Creating the Container starts LocationUpdaterService; Robolectric only records the
        // start, so the service is built from that intent.
        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(LocationUpdaterService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationUpdaterService> updater = Robolectric.buildService(LocationUpdaterService.class, started).create();

        shadowOf(locationManager).simulateLocation(at(28.70, 77.15));
        waitFor(() -> true);
        // A fix before any ride has started leaves the distance at "0".
        assertEquals("0", EndTrip.estimate_distance);
        SystemClock.sleep(6000);

        click(container.findViewById(R.id.rl_current));
        ListView list = rows(container, 2);
        // Starting the second current booking stores the latest fix, 28.70 latitude, as
        // startLocation.
        click(list.getChildAt(1).findViewById(R.id.start));
        assertEquals(28.70, CurrentBookingPage.startLocation.getLatitude(), 1e-9);
        Location there = at(28.79, 77.15);
        // Moving 0.09 degrees of latitude north is about 10 km, so estimate_distance becomes
        // startLocation.distanceTo(there) divided by 1000, near 10.
        shadowOf(locationManager).simulateLocation(there);
        waitFor(() -> !EndTrip.estimate_distance.equals("0"));
        float km = CurrentBookingPage.startLocation.distanceTo(there) / 1000;
        assertEquals(km, Float.parseFloat(EndTrip.estimate_distance), 0.001);
        assertTrue(km > 9.9 && km < 10.1);

        // Destroying the service removes its location listener from the LocationManager.
        updater.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
