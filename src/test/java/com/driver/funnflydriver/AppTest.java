package com.driver.funnflydriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.funnflydriver.Common.GetBackFragment;
import com.driver.funnflydriver.Common.Preferences;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DriverService;

/** Starts the stand-in web service for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected DriverService service;
    protected Preferences pref;

    @Before
    public void startService() throws Exception {
        service = new DriverService(new File("stubs"));
        service.start(0);
        pref = new Preferences(context());
        pref.set("server_name", service.address());
        pref.set("directions_url", "http://" + service.address() + "/directions/json");
        pref.commit();
        GetBackFragment.positions.clear();
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as replies from the network arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Container as Login leaves it for the seeded active driver. */
    protected Container container() {
        pref.set("UUID", "D1001");
        pref.set("name", "Arun Mehra");
        pref.set("profile_pic", "photo_D1001.png");
        pref.commit();
        Container container = Robolectric.buildActivity(Container.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /** The stand-in service's booking of that PNR. */
    protected JSONObject booking(String pnr) {
        for (JSONObject booking : service.bookings) {
            if (booking.optString("PNR").equals(pnr)) {
                return booking;
            }
        }
        throw new AssertionError(pnr);
    }

    /** The rows of the list on screen, once the service's answer has filled it. */
    protected static ListView rows(Activity activity, int count) {
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        ListView list = (ListView) activity.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until activity has started another, and gives that one's class. */
    protected static String waitForStart(Activity activity) {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return started(activity);
    }

    /** The fragment the Container shows, once its transaction has run. */
    protected static Fragment shown(Container container) {
        waitFor(() -> true);
        return container.getFragmentManager().findFragmentById(R.id.frame);
    }

    /** The fare screen the Container shows, once the booking's fare has filled it. */
    protected static View fareShown(Container container) {
        waitFor(() -> container.findViewById(R.id.tvv18) != null && !text(container.findViewById(R.id.frame), R.id.tvv18).equals("0"));
        return container.findViewById(R.id.frame);
    }

    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Submits the fare screen shown with the OTP the service sends the traveller, paid in cash. */
    protected void submitFare(Container container, View fare, String pnr) throws Exception {
        int sent = service.sms.size();
        click(fare.findViewById(R.id.submit));
        waitFor(() -> service.sms.size() > sent);
        Dialog otpPopup = dialogWith(R.id.input_otp);
        ((EditText) otpPopup.findViewById(R.id.input_otp)).setText(booking(pnr).getString("otp"));
        click(otpPopup.findViewById(R.id.cancelb));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelb));
        waitFor(() -> shown(container) instanceof FeedbackSystem);
    }

    /** Whether a loader still covers the screen. */
    protected static boolean loaderShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomLoader && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The drawable resource an ImageView shows. */
    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** A GPS fix at that place, taken now. */
    protected static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The class of the activity that activity started last, or null. */
    protected static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
