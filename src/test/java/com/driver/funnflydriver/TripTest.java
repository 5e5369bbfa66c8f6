/*
 * Drives the fare screen (Total_Amount_Detail) shown in Container, its OTP and payment dialogs,
 * the FeedbackSystem page, the path from EndTrip to OTPdriverEndTrip, and the SMS receiver. The
 * screen is chosen by setting a static PNR_No before container.displayView: 10 gives the fare
 * screen and 11 the feedback page. Readings are typed into EditTexts and the totals are read back
 * at once, so the screen recalculates as the text changes. booking(pnr) reads the booking stored
 * by the service, where the OTP, fare, status and feedback show up.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.driver.funnflydriver.CurrentBooking.CurrentBookingDetailPage;
import com.driver.funnflydriver.CurrentBooking.CurrentBookingPage;
import com.driver.funnflydriver.CurrentBooking.OTPdriverEndTrip;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Ending a ride: the fare screen, its OTP and payment, the feedback, and the OTP end-trip screen. */
public class TripTest extends AppTest {

    /** The Container showing the fare of a current booking, as its Stop button opens it. */
    View fareScreen(Container container, String pnr) {
        Total_Amount_Detail.PNR_No = pnr;
        container.displayView(10);
        return fareShown(container);
    }

    @Test
    public void fareIsRecomputedConfirmedByTheTravellersOtpAndSubmitted() throws Exception {
        Container container = container();
        View fare = fareScreen(container, "PNR3002");
        assertEquals("2000", text(fare, R.id.tvv1));
        assertEquals("500", text(fare, R.id.tvv19));
        // One day: 2000 plus a 300 driver charge is 2300; 5% gives 2415, and 5% again gives
        // 2535.75, the same two steps of GST traced for two days below.
        assertEquals("2535.75", text(fare, R.id.tvv18));

        ((EditText) fare.findViewById(R.id.tvv11)).setText("1000");
        ((EditText) fare.findViewById(R.id.tvv12)).setText("1400");
        ((EditText) fare.findViewById(R.id.tvv15)).setText("100");
        // 400 km run, 150 beyond the 250 free at 12 a km, and the toll
        assertEquals("400", text(fare, R.id.tvv13));
        assertEquals("150.0", text(fare, R.id.tvv14));
        // The total rises by 1905 from 2535.75 once the readings and the toll are typed.
        assertEquals("4440.75", text(fare, R.id.tvv18));
        click(fare.findViewById(R.id.rl_calculate));
        // The calculate button leaves the total unchanged, because it was already worked out while
        // typing.
        assertEquals("4440.75", text(fare, R.id.tvv18));
        // The balance is the total less the 500 advance: 4440.75 - 500 = 3940.75.
        assertEquals("3940.75", text(fare, R.id.tvv20));

        click(fare.findViewById(R.id.submit));
        waitFor(() -> booking("PNR3002").has("otp"));
        // Submitting makes the service store an OTP on the booking and send it by SMS to the
        // traveller's number.
        assertTrue(service.sms.get(0).startsWith("SMS to 9811100006: OTP " + booking("PNR3002").getString("otp")));
        Dialog otpPopup = dialogWith(R.id.input_otp);
        ((EditText) otpPopup.findViewById(R.id.input_otp)).setText(booking("PNR3002").getString("otp").equals("1111") ? "2222" : "1111");
        // cancelb sends the typed OTP to be checked; a wrong one gives the toast "false" and
        // leaves the booking accepted.
        click(otpPopup.findViewById(R.id.cancelb));
        waitForToast("false");
        assertEquals("accepted", booking("PNR3002").getString("status"));
        assertFalse(((Total_Amount_Detail) shown(container)).loader.isShowing());

        // a right OTP, then the payment dialog closed with Cancel, frees the screen
        int sent = service.sms.size();
        click(fare.findViewById(R.id.submit));
        waitFor(() -> service.sms.size() > sent);
        otpPopup = dialogWith(R.id.input_otp);
        ((EditText) otpPopup.findViewById(R.id.input_otp)).setText(booking("PNR3002").getString("otp"));
        click(otpPopup.findViewById(R.id.cancelb));
        // A right OTP opens the payment dialog, found by its radio group.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup) != null);
        // Cancelling the payment dialog sends nothing, and the loader closes.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertFalse(loaderShown());

        submitFare(container, fare, "PNR3002");
        assertEquals("PNR3002", FeedbackSystem.PNR_No);
        assertEquals("done", booking("PNR3002").getString("status"));
        JSONObject submitted = booking("PNR3002").getJSONObject("fare");
        // The submitted fare matches the screen: total 4440.75 and 400 km, paid in Cash.
        assertEquals("4440.75", submitted.getString("totalAmount"));
        assertEquals("400", submitted.getString("totalkm"));
        assertEquals("Cash", submitted.getString("PayMode"));
    }

    @Test
    public void fixedFareBranchChargesEveryDayAndAddsGstBeforeTheAdvance() {
        // a device whose locale writes decimals with a comma works out the same figures
        Locale locale = Locale.getDefault();
        // Set for this test only; the finally block restores the default so that later tests in
        // the same JVM are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            View fare = fareScreen(container(), "PNR3002");
            assertEquals("2535.75", text(fare, R.id.tvv18));
            ((EditText) fare.findViewById(R.id.tvv6)).setText("2");
            // two days: 2000 + 2 x 300 driver + 1 x 200 night = 2800, 5% = 140, then 5% of 2940
            assertEquals("3087.0", text(fare, R.id.tvv18));
            // The balance is 3087.0 less the 500 advance.
            assertEquals("2587.0", text(fare, R.id.tvv20));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void fareScreenCopesWithNoDetailsAndAnEmptyExtraMinutesField() throws Exception {
        Container container = container();
        Total_Amount_Detail.PNR_No = "PNR9999";
        container.displayView(10);
        // PNR9999 has no booking, so the screen reports no coordinates and closes its loader.
        waitForToast("No Coordinates Available.");
        assertFalse(loaderShown());
        View fare = container.findViewById(R.id.frame);
        ((EditText) fare.findViewById(R.id.tvv11)).setText("1000");
        // With only the start reading typed, the km-run field stays empty.
        assertEquals("", text(fare, R.id.tvv13));

        // a per-minute charge before any extra minutes are typed
        booking("PNR3002").put("perMinuteCharge", "2");
        fare = fareScreen(container, "PNR3002");
        // The total is unchanged, so an empty extra-minutes field adds nothing.
        assertEquals("2535.75", text(fare, R.id.tvv18));
    }

    @Test
    public void beyondMinimumKmBranchKeepsTheQuotedAmountAndTheBookingsDays() {
        View fare = fareScreen(container(), "PNR3001");
        // 600 km booked beyond 250 km x 2 days: the quoted 7400 and 5% GST
        assertEquals("7770.0", text(fare, R.id.tvv18));
        // The balance is 7770 less this booking's 1000 advance.
        assertEquals("6770.0", text(fare, R.id.tvv20));

        ((EditText) fare.findViewById(R.id.tvv6)).setText("1");
        // With one day, the minimum is 250 km, the booking still lies beyond it, and the quoted
        // total stays.
        assertEquals("7770.0", text(fare, R.id.tvv18));

        ((EditText) fare.findViewById(R.id.tvv6)).setText("3");
        // three days raise the minimum to 750 km: the fixed-fare branch, 2000 + 900 + 400
        assertEquals("3638.25", text(fare, R.id.tvv18));
    }

    @Test
    public void extraKmAreNeverNegative() {
        View fare = fareScreen(container(), "PNR3002");
        ((EditText) fare.findViewById(R.id.tvv11)).setText("1000");
        ((EditText) fare.findViewById(R.id.tvv12)).setText("1100");
        assertEquals("100", text(fare, R.id.tvv13));
        // 100 km run is below the 250 free km, so the extra km is 0.0 rather than -150.
        assertEquals("0.0", text(fare, R.id.tvv14));
        ((EditText) fare.findViewById(R.id.tvv12)).setText("900");
        // An end reading below the start leaves the km run empty, keeps the extra km at 0.0 and
        // keeps the total unchanged.
        assertEquals("", text(fare, R.id.tvv13));
        assertEquals("0.0", text(fare, R.id.tvv14));
        assertEquals("2535.75", text(fare, R.id.tvv18));
    }

    /**
     * Sends four points as DOWN, two MOVEs and UP, 40 ms apart and sharing one down time, so the
     * pad sees them as a single stroke.
     */
    static void sign(View pad) {
        long down = SystemClock.uptimeMillis();
        float[][] stroke = {{10, 10}, {60, 40}, {110, 60}, {160, 90}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * i, action, stroke[i][0], stroke[i][1], 0));
        }
    }

    /** The feedback screen of a done booking, once its signature pad is laid out. */
    static View feedbackPage(Container container) {
        FeedbackSystem.PNR_No = "PNR4001";
        container.displayView(11);
        View page = shown(container).getView();
        // The touches need a laid-out pad, and its width stays 0 until layout has run.
        waitFor(() -> page.findViewById(R.id.signature_pad).getWidth() > 0);
        return page;
    }

    @Test
    public void feedbackSendsTheStarsRemarkAndSignatureThenReturnsToCurrentBookings() throws Exception {
        Container container = container();
        View page = feedbackPage(container);

        click(page.findViewById(R.id.d_star_5));
        click(page.findViewById(R.id.d_star_4));
        // Choosing star 4 after star 5 greys star 5 again.
        assertEquals(R.drawable.star_grey, image(page.findViewById(R.id.d_star_5)));
        click(page.findViewById(R.id.c_star_5));
        click(page.findViewById(R.id.c_star_5));
        click(page.findViewById(R.id.s_star_1));
        click(page.findViewById(R.id.s_star_1));
        click(page.findViewById(R.id.s_star_3));
        assertEquals(R.drawable.star_grey, image(page.findViewById(R.id.c_star_5)));
        // A second click on the chosen star leaves the rating one lower: two clicks on car star 5
        // give 4, and two clicks on service star 1 followed by star 3 give 3.
        assertEquals(R.drawable.star_green, image(page.findViewById(R.id.c_star_4)));
        ((EditText) page.findViewById(R.id.remark)).setText("Smooth ride");
        sign(page.findViewById(R.id.signature_pad));

        click(page.findViewById(R.id.submit));
        waitForToast("Thank you for your feedback.");
        JSONObject feedback = booking("PNR4001").getJSONObject("feedback");
        assertEquals("4", feedback.getString("driverRating"));
        assertEquals("4", feedback.getString("carRating"));
        assertEquals("3", feedback.getString("serviceRating"));
        assertEquals("Smooth ride", feedback.getString("custRemark"));
        assertNotEquals("", feedback.getString("signature"));
        // After submitting, the Container shows the current bookings again.
        assertTrue(shown(container) instanceof CurrentBookingPage);
    }

    @Test
    public void aClearedSignatureIsNotSent() throws Exception {
        View page = feedbackPage(container());
        sign(page.findViewById(R.id.signature_pad));
        // sign_btn clears the pad, so the feedback stores an empty signature.
        click(page.findViewById(R.id.sign_btn));

        click(page.findViewById(R.id.submit));
        waitForToast("Thank you for your feedback.");
        assertEquals("", booking("PNR4001").getJSONObject("feedback").getString("signature"));
    }

    @Test
    public void endTripOpensTheOtpEndTripScreenWhichSubmitsTheFareAndEndsOnFeedback() throws Exception {
        Container container = container();
        // This static is set before setupActivity, because EndTrip reads it when it starts.
        EndTrip.estimate_distance = "0";
        EndTrip endTrip = Robolectric.setupActivity(EndTrip.class);
        EndTripTest.fetch(endTrip, "PNR3001", "500.0");
        type(endTrip, R.id.tvv15, "120");
        click(endTrip.findViewById(R.id.rl22));
        // Clicking rl22 finishes EndTrip and records the PNR in CurrentBookingDetailPage.PNR_No.
        assertTrue(endTrip.isFinishing());
        assertEquals("PNR3001", CurrentBookingDetailPage.PNR_No);
        // This Intent carries the extras that OTPdriverEndTrip needs; it is kept so that a second
        // screen can be built from it below.
        Intent extras = shadowOf(endTrip).getNextStartedActivity();
        OTPdriverEndTrip otp = Robolectric.buildActivity(OTPdriverEndTrip.class, extras).setup().get();

        click(otp.findViewById(R.id.tv_verify));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelb));

        waitFor(otp::isFinishing);
        assertTrue(shown(container) instanceof FeedbackSystem);
        // The feedback page hides the Container's header.
        assertEquals(View.GONE, Container.rlHeader.getVisibility());
        assertEquals("PNR3001", FeedbackSystem.PNR_No);
        JSONObject submitted = booking("PNR3001").getJSONObject("fare");
        assertEquals("2000", submitted.getString("fixedfare"));
        // The submitted fare keeps PNR3001's two days and 1000 advance along with the typed 120
        // toll.
        assertEquals("2", submitted.getString("days"));
        assertEquals("120", submitted.getString("tolltax"));
        assertEquals("5", submitted.getString("servicetax"));
        assertEquals("1000", submitted.getString("advanceAmount"));
        assertEquals("done", booking("PNR3001").getString("status"));

        // a submission the service never gets is told, and the loader goes
        otp = Robolectric.buildActivity(OTPdriverEndTrip.class, extras).setup().get();
        // Stopping the service makes the submission fail to connect, so the error toast carries
        // "connectionError".
        service.stop();
        click(otp.findViewById(R.id.tv_verify));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelb));
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());
    }

    /** An SMS-DELIVER PDU carrying text in the GSM 7-bit alphabet (letters, digits, space and "!"). */
    static byte[] deliverPdu(String text) {
        // For these characters the byte codes equal the GSM 7-bit codes, so the bytes can be
        // packed as septets directly.
        byte[] septets = text.getBytes();
        // ceil(n * 7 / 8) bytes: the 24 characters used below take 168 bits, which is 21 bytes.
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            int bit = i * 7;
            // Septet i starts at bit 7i; its low bits go into byte 7i / 8, shifted by 7i % 8, and
            // the cast drops the bits that overflow that byte.
            packed[bit / 8] |= (byte) (septets[i] << (bit % 8));
            // At an offset of 0 or 1, all 7 bits fit in one byte; above that the top bits spill
            // over, as with i = 1, whose lowest bit lands at bit 7 of byte 0 and whose other six
            // bits land in byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septets[i] >> (8 - bit % 8));
            }
        }
        // The header ends with the user-data length, counted in septets rather than in packed
        // bytes.
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, 0x10, 0x32, 0x54, 0x76, (byte) 0x98, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00, (byte) septets.length};
        byte[] pdu = new byte[head.length + packed.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(packed, 0, pdu, head.length, packed.length);
        return pdu;
    }

    @Test
    public void incomingOtpSmsReachesTheFareScreen() {
        Container container = container();
        fareScreen(container, "PNR3002");
        // The log is cleared so that only lines written after this broadcast count.
        ShadowLog.clear();

        // "pdus" and "format" are the extras that SmsMessage.createFromPdu reads from an
        // SMS_RECEIVED broadcast.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("HOMECB! Your OTP is 4821")}).putExtra("format", "3gpp");
        context().sendBroadcast(sms);
        waitFor(() -> !ShadowLog.getLogsForTag("BroadcastReceiver").isEmpty());
        assertEquals("OTP message received", ShadowLog.getLogsForTag("BroadcastReceiver").get(0).msg);
    }
}
