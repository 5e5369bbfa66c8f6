/*
 * Drives each booking list of the Container through the test service. New bookings are accepted
 * and rejected. Later and current bookings are checked with their detail pages and routes, and one
 * ride is started and finished through the fare screen. The old and cancelled lists are read.
 * Several tests stop the service part-way to check that failed calls toast "Error:
 * connectionError" and leave no loader dialog showing. Lists are read with rows, which waits until
 * the adapter holds the expected count before the row views are checked.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.driver.funnflydriver.CurrentBooking.CurrentBookingPage;
import com.driver.funnflydriver.LaterBooking.LaterBookingDetailPage;
import com.driver.funnflydriver.OldBooking.OldBookingDetailPage;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The booking lists: new, later, current, old and cancelled, and their detail pages. */
public class BookingsTest extends AppTest {

    /** Rejects through the reason dialog, choosing the reason at index; gives that reason's text. */
    static String reject(View rejectButton, int reason) {
        // The reason dialog opened by the row's reject control is taken as the latest dialog
        // shown.
        click(rejectButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // reason is a child index in the radio group, so 0 is the first reason listed.
        RadioButton chosen = (RadioButton) ((RadioGroup) dialog.findViewById(R.id.radiogroup)).getChildAt(reason);
        click(chosen);
        click(dialog.findViewById(R.id.rl_reject));
        // The chosen button's text is returned so the caller can compare it with what the service
        // stored.
        return chosen.getText().toString();
    }

    @Test
    public void newBookingsAreAcceptedRejectedAndRefreshed() throws Exception {
        Container container = container();
        click(container.findViewById(R.id.rl_new));
        // The driver set up by container() has two new bookings.
        ListView list = rows(container, 2);
        assertEquals("PNR1001", text(list.getChildAt(0), R.id.tv_pnr));
        assertEquals("Transfer", text(list.getChildAt(0), R.id.tv_triptype));

        click(list.getChildAt(0).findViewById(R.id.rl_accept));
        waitForToast("Booking Accepted.");
        // The service's own record is checked, so the accept must have reached the server, not
        // just changed the screen.
        assertEquals("accepted", booking("PNR1001").getString("status"));
        // After the accept, the list reloads with one row.
        list = rows(container, 1);

        String reason = reject(list.getChildAt(0).findViewById(R.id.rl_reject), 1);
        waitForToast("Cancellation Reason Updated.");
        assertEquals("cancelled", booking("PNR1002").getString("status"));
        // New-booking rejections store the reason with all whitespace removed, so a two-word
        // reason comes back as one word.
        assertEquals(reason.replaceAll("\\s+", ""), booking("PNR1002").getString("CancelReason"));
        // With no new booking left, the reload answers with a message toast instead of rows.
        waitForToast("No Booking Available.");

        // Setting the status back on the service makes the booking appear again on the next fetch.
        booking("PNR1002").put("status", "new");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) container.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test start a refresh without a swipe gesture, which only works while
        // the library keeps that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        rows(container, 1);
        // The refresh spinner must be turned off once the answer has arrived.
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void newBookingCallsThatFailAreToldAndFreeTheScreen() throws Exception {
        Container container = container();
        click(container.findViewById(R.id.rl_new));
        ListView list = rows(container, 2);
        // Stopping the service after the list has loaded makes every later request fail to
        // connect.
        service.stop();

        click(list.getChildAt(0).findViewById(R.id.rl_accept));
        waitForToast("Error: connectionError");
        // The loader shown for the accept must also be dismissed on the error path.
        assertFalse(loaderShown());
        reject(list.getChildAt(1).findViewById(R.id.rl_reject), 0);
        waitFor(() -> !loaderShown());
        // The booking stays "new" on the service because the reject never reached it.
        assertEquals("new", booking("PNR1002").getString("status"));

        // Opening the list again while the service is down must also end with no loader left
        // showing.
        click(container.findViewById(R.id.rl_new));
        waitFor(() -> !loaderShown());
    }

    @Test
    public void listsWhoseScreenCloseBeforeTheAnswerStayQuiet() {
        for (int tab : new int[]{R.id.rl_new, R.id.rl_later, R.id.rl_current, R.id.rl_old, R.id.rl_cancelbooking}) {
            // Each tab gets a fresh Container, which is torn down right after the click.
            ActivityController<Container> controller = Robolectric.buildActivity(Container.class).setup();
            // a driver with no bookings: each list answers with a message to show
            pref.set("UUID", "D1003");
            pref.commit();
            // The log count is taken first, so the wait below passes only after a new answer is
            // logged once the screen is gone. Anything thrown while handling that late answer
            // would fail the test.
            int answers = ShadowLog.getLogsForTag("response").size();
            // The click and the teardown run while holding the service object's monitor. Any
            // service code that locks the same monitor cannot answer before the activity is
            // destroyed.
            synchronized (service) {
                click(controller.get().findViewById(tab));
                // Pause, stop and destroy follow the lifecycle order, all before the answer can be
                // handled.
                controller.pause().stop().destroy();
            }
            waitFor(() -> ShadowLog.getLogsForTag("response").size() > answers);
        }
    }

    @Test
    public void laterBookingShowsItsFaresAndIsRejectedIntoCancelled() throws Exception {
        Container container = container();
        click(container.findViewById(R.id.rl_later));
        ListView list = rows(container, 2);
        assertEquals("PNR2001", text(list.getChildAt(0), R.id.tv_pnr));

        click(list.getChildAt(0).findViewById(R.id.rl_detail));
        // The detail page fills in asynchronously, so the test waits for the amount to pay before
        // reading the other fields.
        waitFor(() -> container.findViewById(R.id.tv_amountToPay) != null
                && text(container.getWindow().getDecorView(), R.id.tv_amountToPay).equals("4200"));
        assertEquals("1000", text(container.getWindow().getDecorView(), R.id.tv_advance));
        assertEquals("PNR2001", text(container.getWindow().getDecorView(), R.id.tv_pnr));
        assertEquals("2", text(container.getWindow().getDecorView(), R.id.tv_days));
        click(container.findViewById(R.id.rl_findroute));
        // Find route starts FindRoute and fills its static source and destination from the
        // booking; both are checked against the booking's coordinates.
        assertEquals(FindRoute.class.getName(), waitForStart(container));
        assertEquals(28.5245, FindRoute.source.latitude, 1e-9);
        assertEquals(75.7878, FindRoute.destination.longitude, 1e-9);

        click(container.findViewById(R.id.rl_back));
        // Back returns to the list, which reloads with both rows.
        list = rows(container, 2);
        String reason = reject(list.getChildAt(1).findViewById(R.id.rl_reject), 0);
        waitForToast("Cancellation Reason Updated.");
        assertEquals("cancelled", booking("PNR2002").getString("status"));
        // After the reject, the later list reloads with one row left.
        rows(container, 1);

        click(container.findViewById(R.id.rl_cancelbooking));
        // The cancelled list now has three rows, with the rejected later booking first and its
        // reason (whitespace removed) shown in the fare field.
        list = rows(container, 3);
        assertEquals("PNR2002", text(list.getChildAt(0), R.id.tv_pnr));
        assertEquals(reason.replaceAll("\\s+", ""), text(list.getChildAt(0), R.id.tv_fare));
    }

    @Test
    public void laterBookingCallsThatFailAreToldAndFreeTheScreen() {
        Container container = container();
        // The PNR is set directly and position 5 is shown without going through a list row; the
        // page must toast that it has no coordinates and drop its loader.
        LaterBookingDetailPage.PNR_No = "PNR9999";
        container.displayView(5);
        waitForToast("No Coordinates Available.");
        assertFalse(loaderShown());

        click(container.findViewById(R.id.rl_later));
        ListView list = rows(container, 2);
        service.stop();
        reject(list.getChildAt(0).findViewById(R.id.rl_reject), 0);
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());

        click(container.findViewById(R.id.rl_later));
        waitFor(() -> !loaderShown());
    }

    @Test
    public void currentBookingStartsShowsDetailStopsAndRejects() throws Exception {
        // Permission and a last known GPS fix are set before the Container starts, so Start can
        // read a start point through GetLocation.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(28.6415, 77.1209));
        Container container = container();
        click(container.findViewById(R.id.rl_current));
        ListView list = rows(container, 2);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.start).getVisibility());

        click(list.getChildAt(0).findViewById(R.id.start));
        // Start stores "0" under start_btn_status and keeps the fix as startLocation, which
        // LocationUpdaterService measures km from.
        assertEquals("0", pref.get("start_btn_status"));
        assertEquals(28.6415, CurrentBookingPage.startLocation.getLatitude(), 1e-9);
        list = rows(container, 2);
        // After the reload, only the started row shows Stop instead of Start; the second row still
        // offers Start.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.stop).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.start).getVisibility());

        click(list.getChildAt(1).findViewById(R.id.rl_detail));
        // The detail shown is the second booking's: 2100 to pay over one day.
        waitFor(() -> container.findViewById(R.id.tv_amountToPay) != null
                && text(container.getWindow().getDecorView(), R.id.tv_amountToPay).equals("2100"));
        assertEquals("1", text(container.getWindow().getDecorView(), R.id.tv_days));
        click(container.findViewById(R.id.rl_findroute));
        assertEquals(FindRoute.class.getName(), waitForStart(container));
        assertEquals(28.5708, FindRoute.destination.latitude, 1e-9);
        click(container.findViewById(R.id.rl_back));

        list = rows(container, 2);
        click(list.getChildAt(0).findViewById(R.id.stop));
        // Stop passes the row's PNR to Total_Amount_Detail before the fare screen opens.
        assertEquals("PNR3001", Total_Amount_Detail.PNR_No);
        // submitFare completes the fare with the traveller's OTP and cash payment, ending on
        // FeedbackSystem.
        submitFare(container, fareShown(container), "PNR3001");
        // The service must record the finished ride as done.
        assertEquals("done", booking("PNR3001").getString("status"));

        // the next booking takes the first row, and can be started
        click(container.findViewById(R.id.rl_current));
        // Only the remaining booking is listed, and it now sits in the first row.
        list = rows(container, 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.start).getVisibility());
        click(list.getChildAt(0).findViewById(R.id.start));
        list = rows(container, 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.stop).getVisibility());

        // Current bookings reject through the decline control. Their reason is stored exactly as
        // shown, unlike new and later rejections, which lose their whitespace.
        String reason = reject(list.getChildAt(0).findViewById(R.id.decline), 0);
        waitForToast("Cancellation Reason Updated.");
        assertEquals(reason, booking("PNR3002").getString("CancelReason"));
    }

    @Test
    public void currentBookingStartedWithoutAFixKeepsNoStartAndFailedCallsFreeTheScreen() {
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and no last fix is set, so Start finds no location and startLocation stays
        // null.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Container container = container();
        click(container.findViewById(R.id.rl_current));
        ListView list = rows(container, 2);
        click(list.getChildAt(0).findViewById(R.id.start));
        assertNull(CurrentBookingPage.startLocation);

        // From here every request fails, including the reject, the detail and the list reload.
        service.stop();
        list = rows(container, 2);
        reject(list.getChildAt(1).findViewById(R.id.decline), 0);
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());
        list = rows(container, 2);
        // The detail request fails as well, and its loader must go away.
        click(list.getChildAt(1).findViewById(R.id.rl_detail));
        waitFor(() -> !loaderShown());

        // Toasts are cleared so that the wait below matches only a new error toast, not the one
        // left by the reject.
        ShadowToast.reset();
        click(container.findViewById(R.id.rl_current));
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());
    }

    @Test
    public void oldBookingDetailKeepsItsCharges() {
        Container container = container();
        click(container.findViewById(R.id.rl_old));
        ListView list = rows(container, 2);
        assertEquals("PNR4002", text(list.getChildAt(1), R.id.tv_pnr));

        click(list.getChildAt(1).findViewById(R.id.rl_detail));
        // Opening a detail sets OldBookingDetailPage's static PNR_No to that row's booking.
        assertEquals("PNR4002", OldBookingDetailPage.PNR_No);
        View page = container.getWindow().getDecorView();
        // The test waits until the toll tax is filled in; the charges must then be 450 toll, 80
        // parking and 100 other, with 2800 to pay.
        waitFor(() -> container.findViewById(R.id.tv_tolltax) != null && text(page, R.id.tv_tolltax).equals("450"));
        assertEquals("80", text(page, R.id.tv_parking));
        assertEquals("100", text(page, R.id.tv_otherCharges));
        assertEquals("2800", text(page, R.id.tv_amountToPay));

        click(container.findViewById(R.id.rl_findroute));
        assertEquals(FindRoute.class.getName(), waitForStart(container));
        // The route's destination comes from this old booking's drop point.
        assertEquals(27.1795, FindRoute.destination.latitude, 1e-9);
    }

    @Test
    public void cancelledBookingsShowTheirReasonAndDate() throws Exception {
        Container container = container();
        click(container.findViewById(R.id.rl_cancelbooking));
        ListView list = rows(container, 2);
        assertEquals("PNR5001", text(list.getChildAt(0), R.id.tv_pnr));
        assertEquals("Vehicle not available", text(list.getChildAt(0), R.id.tv_fare));
        // The date shown is the booking's pickUpDate exactly as the service stores it.
        assertEquals(booking("PNR5001").getString("pickUpDate"), text(list.getChildAt(0), R.id.tv_date));
        assertEquals("Too far from pickup", text(list.getChildAt(1), R.id.tv_fare));
        // The cancelled list shows the back control.
        assertTrue(container.findViewById(R.id.rl_back).isShown());
    }
}
