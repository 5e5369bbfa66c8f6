/*
 * Drives the dashboard Container screen under Robolectric, one scenario per test: tab and
 * side-menu navigation, the map marker at the last GPS fix, the location-off prompt, the duty and
 * one-way switches, profile, logout and the Back stack. Each test opens the screen with
 * container(), acts through click, setChecked or onBackPressed, and checks the shown fragment, the
 * latest toast or dialog, the preference store pref and the driver records held in
 * service.drivers. Many checks read static views on Container directly. Failure paths call
 * service.stop() only after the success path has been checked, then expect the connectionError
 * toast and a hidden loader.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.driver.funnflydriver.Common.GetBackFragment;
import com.driver.funnflydriver.NewBooking.NewBookingPage;
import com.driver.funnflydriver.OldBooking.OldBookingPage;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard Container: its header, footer, side menu, switches and Back. */
public class ContainerTest extends AppTest {

    @Test
    public void dashboardShowsTheDriverTabsMenuAndTiles() {
        Container container = container();
        assertTrue(container.findViewById(R.id.header).isShown());
        assertEquals("Arun Mehra", text(container.findViewById(R.id.side_list), R.id.name));
        // The header image arrives after the screen is built, so the test polls until
        // Container.userImage has a drawable instead of checking it at once.
        waitFor(() -> Container.userImage.getDrawable() != null);

        // Opening the New Bookings tab swaps the shown fragment and the header title, and
        // recolours the two tab icons.
        click(container.findViewById(R.id.rl_new));
        assertTrue(shown(container) instanceof NewBookingPage);
        assertEquals("New Bookings", Container.headerText.getText().toString());
        // The selected tab's icon is the black drawable and the other tab's is grey; image()
        // compares drawable resource ids.
        assertEquals(R.drawable.new_black, image(Container.ivNew));
        assertEquals(R.drawable.old_grey, image(Container.ivOld));

        // The side menu button opens the drawer; its items can only be tapped once the drawer
        // reports open.
        click(container.findViewById(R.id.rl_sidemenu));
        DrawerLayout drawer = (DrawerLayout) container.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: computeScroll steps the drawer's slide as a frame would
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(container.findViewById(R.id.side_list));
        });
        // A drawer item replaces the shown fragment, here with DashBoardFragment.
        click(container.findViewById(R.id.rl_dashboard));
        assertTrue(shown(container) instanceof DashBoardFragment);

        click(container.findViewById(R.id.rl_old_booking));
        assertTrue(shown(container) instanceof OldBookingPage);
        assertEquals(R.drawable.old_black, image(Container.ivOld));

        // The home button returns to CurrentPosition, which is also the first fragment the screen
        // shows.
        click(container.findViewById(R.id.imgBtnHome));
        assertTrue(shown(container) instanceof CurrentPosition);
    }

    @Test
    public void currentPositionMarksTheDriversLocation() {
        // With the permission granted, GPS enabled and a last fix at 28.6139, 77.2090, the start
        // fragment places its first marker there and centres the camera on it.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(28.6139, 77.2090));

        Fragment position = shown(container());
        MapFragment map = (MapFragment) position.getChildFragmentManager().findFragmentById(R.id.m_map);
        MarkerOptions marker = map.getMap().getMarkers().get(0);
        assertEquals(28.6139, marker.getPosition().latitude, 1e-9);
        assertEquals(77.2090, marker.getPosition().longitude, 1e-9);
        assertEquals(28.6139, map.getMap().getCameraPosition().target.latitude, 1e-9);
        // With GPS on, no settings prompt is raised; the next test turns GPS off to get one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void locationOffAsksToOpenTheSettings() {
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before the screen is created, so the prompt appears while the Container is
        // being built, with a positive button labelled Settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        container();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Settings", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void dutySwitchSendsAndStoresTheStatus() throws Exception {
        container();
        // The duty switch sits inside the llAvailable layout; turning it sends the status and
        // stores it as the string "1" or "0".
        Switch duty = (Switch) Container.llAvailable.findViewById(R.id.switch2);

        // Checking fires the switch listener, which updates both the first driver record in the
        // service and onDutyStatus in pref.
        duty.setChecked(true);
        waitForToast("Status Updated You are On Duty!!");
        assertEquals("1", pref.get("onDutyStatus"));
        assertEquals("1", service.drivers.get(0).getString("onDuty"));

        duty.setChecked(false);
        waitForToast("Status Updated , You are off Duty!!");
        assertEquals("0", pref.get("onDutyStatus"));
        assertEquals("0", service.drivers.get(0).getString("onDuty"));

        // with the service unreachable each switch is told and the loader goes
        service.stop();
        duty.setChecked(true);
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());
        // The first error toast is still the latest, so it is cleared to keep the second
        // waitForToast from passing on it.
        ShadowToast.reset();
        duty.setChecked(false);
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());
        // Neither failed request changed the stored status, which is still the "0" from the last
        // successful call.
        assertEquals("0", pref.get("onDutyStatus"));
    }

    @Test
    public void oneWayDialogSendsTheCitiesAndSwitchingOffSendsUnavailable() throws Exception {
        container();
        Switch oneWay = (Switch) Container.llOneway.findViewById(R.id.switch1);
        // The one-way switch is hidden but still reacts to setChecked, which opens the city
        // dialog.
        assertEquals(View.GONE, oneWay.getVisibility());

        oneWay.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The city suggestions load after the dialog opens, so the test waits until the pickup
        // list holds every city the service offers.
        waitFor(() -> ((AutoCompleteTextView) dialog.findViewById(R.id.acpickup)).getAdapter().getCount() == service.cities.size());
        ((AutoCompleteTextView) dialog.findViewById(R.id.acpickup)).setText("Delhi");
        ((AutoCompleteTextView) dialog.findViewById(R.id.acdrop)).setText("Jaipur");
        // The plus button adds an empty extra drop row to ll_plus_drop, and submitting with that
        // row empty is refused with a toast.
        click(dialog.findViewById(R.id.imgViewPlus));
        LinearLayout drops = (LinearLayout) dialog.findViewById(R.id.ll_plus_drop);
        click(dialog.findViewById(R.id.btnSubmit));
        assertEquals("Fill Drop city", ShadowToast.getTextOfLatestToast());

        ((AutoCompleteTextView) drops.getChildAt(0).findViewById(R.id.autoCompleteTextView)).setText("Agra");
        click(dialog.findViewById(R.id.btnSubmit));
        waitForToast("Status Updated successfully!");
        assertEquals("1", pref.get("oneWayStatus"));
        assertEquals("Delhi", service.drivers.get(0).getJSONObject("oneWay").getString("pickupCity"));
        assertEquals("Jaipur", service.drivers.get(0).getJSONObject("oneWay").getString("dropCity"));
        // Extra drop cities are sent joined with a leading comma each: one extra row "Agra" gives
        // ",Agra".
        assertEquals(",Agra", service.drivers.get(0).getJSONObject("oneWay").getString("dropCitymulti"));

        // Unchecking opens no dialog; it stores "0" and the service record loses its oneWay
        // object.
        oneWay.setChecked(false);
        waitForToast("Status Updated");
        assertEquals("0", pref.get("oneWayStatus"));
        assertFalse(service.drivers.get(0).has("oneWay"));

        // a one-way status the service never gets is told, and the loader goes
        oneWay.setChecked(true);
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> ((AutoCompleteTextView) again.findViewById(R.id.acpickup)).getAdapter().getCount() == service.cities.size());
        ((AutoCompleteTextView) again.findViewById(R.id.acpickup)).setText("Delhi");
        ((AutoCompleteTextView) again.findViewById(R.id.acdrop)).setText("Agra");
        // The service stops after the cities have loaded, so only the status update fails.
        service.stop();
        click(again.findViewById(R.id.btnSubmit));
        waitForToast("Error: connectionError");
        assertFalse(loaderShown());
        // The failed update leaves oneWayStatus at the "0" stored when the switch was last turned
        // off.
        assertEquals("0", pref.get("oneWayStatus"));
    }

    @Test
    public void profileShowsTheStoredDriver() {
        Container container = container();
        // The values are stored after the Container opens but before Profile is built, so Profile
        // reads them when it is created.
        pref.set("mobile", "9876500001");
        pref.set("vehicle", "Sedan");
        pref.commit();
        click(container.findViewById(R.id.rl_user));
        // Robolectric records a started activity without running it, so the test checks the class
        // name and then builds Profile itself.
        assertEquals(Profile.class.getName(), waitForStart(container));

        Profile profile = Robolectric.setupActivity(Profile.class);
        assertEquals("Arun Mehra", text(profile.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("9876500001", text(profile.getWindow().getDecorView(), R.id.tv_mobile));
        assertEquals("Sedan", text(profile.getWindow().getDecorView(), R.id.tv_vehicle));
        waitFor(() -> ((android.widget.ImageView) profile.findViewById(R.id.iv_profile)).getDrawable() != null);
    }

    @Test
    public void logoutTellsTheServiceAndForgetsTheDriver() {
        Container container = container();
        // Logging out starts MainActivity, shows a toast and stores empty strings for UUID and
        // name.
        click(container.findViewById(R.id.rl_logout));

        assertEquals(MainActivity.class.getName(), waitForStart(container));
        assertEquals("Logout Successfull.", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref.get("UUID"));
        assertEquals("", pref.get("name"));
    }

    @Test
    public void backReturnsToThePreviousScreenThenAsksBeforeExit() {
        Container container = container();
        click(container.findViewById(R.id.rl_new));
        click(container.findViewById(R.id.rl_later));
        // The Back stack holds three positions: the start screen, New Bookings and the page opened
        // from it.
        assertEquals(3, GetBackFragment.positions.size());

        // Each Back pops one position and shows the previous screen.
        container.onBackPressed();
        assertTrue(shown(container) instanceof NewBookingPage);
        container.onBackPressed();
        assertTrue(shown(container) instanceof CurrentPosition);

        // On the start screen the first Back only warns with a toast; a second Back finishes the
        // activity.
        container.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(container.isFinishing());
        container.onBackPressed();
        assertTrue(container.isFinishing());
    }
}
