/*
 * Runs the driver's main screen: a drawer menu, a header and a footer tab bar frame one content
 * area, into which displayView swaps fragments chosen by a numeric position, while GetBackFragment
 * records those positions so the back button can step through them. Two switches report the
 * driver's on-duty and one-way availability to the server. Their checked state is restored from
 * Preferences in onCreate and written back only after the server reports success. Turning one-way
 * on opens a dialog whose city fields autocomplete from a list fetched from the server, and extra
 * drop-city rows are tracked in cityList. Every request first shows the shared CustomLoader, and
 * each response or error handler ends by cancelling it.
 */
package com.driver.funnflydriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.CancelledBooking.CancelledBookingPage;
import com.driver.funnflydriver.Common.GetBackFragment;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.RoundedImageView;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.CurrentBooking.CurrentBookingDetailPage;
import com.driver.funnflydriver.CurrentBooking.CurrentBookingPage;
import com.driver.funnflydriver.LaterBooking.LaterBookingDetailPage;
import com.driver.funnflydriver.LaterBooking.LaterBookingPage;
import com.driver.funnflydriver.LoginRegisterSupport.ChangePassword;
import com.driver.funnflydriver.LoginRegisterSupport.Customer_Complaint;
import com.driver.funnflydriver.Models.City;
import com.driver.funnflydriver.NewBooking.NewBookingPage;
import com.driver.funnflydriver.OldBooking.OldBookingDetailPage;
import com.driver.funnflydriver.OldBooking.OldBookingPage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every drawer, footer and header view, and it also
 * receives dashboard selections through DashBoardClick.callBack, which maps them onto the same
 * displayView positions.
 */
public class Container extends Activity implements View.OnClickListener,DashBoardClick{
    DrawerLayout mDrawerLayout;
    RelativeLayout rlSidemenu, sidemenu, rlUserProfile, rlDashboard, rlChangePwd, rlLogout, rlEndTrip, rlCancelTrip;
    /**
     * These header, footer and tab views are static, so they outlive this instance and can be
     * reached through the class without a reference to the activity; onCreate reassigns them every
     * time the activity is created.
     */
    public static RelativeLayout rlFooter, rlPointer, rlHeader, rlHome, rlComplaint, rlSupport;
    ImageButton imgBtnHome;
    public static LinearLayout llOneway, llAvailable;
    private LinearLayout llNew, llOld, llLater, llCurrent;
    public static ImageView ivNew, ivOld, ivLater, ivCurrent, ivPointerNew, ivPointerOld, ivPointerLater, ivPointerCurrent;
    public static TextView tvNew, tvOLd, tvLater, tvCurrent;
    Switch swOneWay, swAvailable;
    CustomLoader loader;
    Handler mHandler;
    /**
     * Rows added by addMoreViews minus rows removed by their minus buttons; it is only read by the
     * removal guard and the log lines.
     */
    private int counter = 0;
    public static TextView headerText;
    Bundle extras;
    public static TextView tvName;
    String url, res_code, res_msg;
    public static RoundedImageView userImage;

    /**
     * Base address for driver images: the profile_pic preference value is appended to it in
     * setValues.
     */
    String imageurl;

    Preferences pref;

    /**
     * Holds the fragment that displayView created most recently; it is a field, so it keeps its
     * value between calls.
     */
    Fragment fragment = null;
    /**
     * 0 means the next back press at the root only warns; 1 means the next one closes the app. A
     * background thread in exit resets it to 0 after three seconds.
     */
    int exitCheck = 0;
    Dialog dialog;
    AutoCompleteTextView acPickupCity, acDropCity;
    LinearLayout ll_plus_pickup, ll_plus_drop;
    RelativeLayout minusDrop;
    RelativeLayout minusPick;
    ImageView imgViewPlus;
    TextView txtViewPlus;
    /**
     * One City per extra drop-city row in the one-way dialog, in the order the rows were added;
     * Hit_OneWay_Api joins their texts into the dropCitymulti parameter.
     */
    List<City> cityList;

    /**
     * City names shown by every autocomplete adapter in the dialog. It is static, so the last
     * fetched list stays filled across dialogs and across activity instances until getCities
     * clears and refills it.
     */
    static ArrayList<String> CityList = new ArrayList<String>();

    /**
     * Raw rows from the city service, each a map with "sNo" and "cityName"; getCities copies the
     * names from here into CityList.
     */
    static ArrayList<HashMap<String, String>> CityADapterList = new ArrayList<HashMap<String, String>>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Created on the UI thread in onCreate, so the Runnables that closeDrawer and Clode post
        // run on the UI thread, where the drawer may be changed.
        mHandler = new Handler();
        cityList = new ArrayList<>();
        cityList.clear();
        pref = new Preferences(this);
        // The host part and the path prefix come from Utils, so every request URL in this class is
        // built from the same two values.
        imageurl = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/DriverImage/";

        //Getting the instance of DrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The full-screen translucent loader is shared by every request, and each handler cancels
        // it once its response or error arrives.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        //Initializing ImageView ,LinearLayout, RelativeLayout
        rlSidemenu = (RelativeLayout) findViewById(R.id.rl_sidemenu);
        rlSupport = (RelativeLayout) findViewById(R.id.rl_support);
        sidemenu = (RelativeLayout) findViewById(R.id.side_list);
        rlUserProfile = (RelativeLayout) findViewById(R.id.rl_user);
        rlDashboard = (RelativeLayout) findViewById(R.id.rl_dashboard);
        rlFooter = (RelativeLayout) findViewById(R.id.footer);
        rlChangePwd = (RelativeLayout) findViewById(R.id.rl_changepwd);
        rlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
        rlPointer = (RelativeLayout) findViewById(R.id.rl_pointers);
        rlEndTrip = (RelativeLayout) findViewById(R.id.rl_endtrip);
        rlCancelTrip = (RelativeLayout) findViewById(R.id.rl_cancelbooking);
        rlHeader = (RelativeLayout) findViewById(R.id.header);
        rlHome = (RelativeLayout) findViewById(R.id.rlHome);
        imgBtnHome = (ImageButton) findViewById(R.id.imgBtnHome);
        rlComplaint = (RelativeLayout) findViewById(R.id.rl_complaint);
        llOneway = (LinearLayout) findViewById(R.id.linear_oneway);
        llAvailable = (LinearLayout) findViewById(R.id.linear_available);
        llNew = (LinearLayout) findViewById(R.id.rl_new);
        llOld = (LinearLayout) findViewById(R.id.rl_old);
        llLater = (LinearLayout) findViewById(R.id.rl_later);
        llCurrent = (LinearLayout) findViewById(R.id.rl_current);
        ivPointerNew = (ImageView) findViewById(R.id.pointer_new);
        ivPointerOld = (ImageView) findViewById(R.id.pointer_old);
        ivPointerLater = (ImageView) findViewById(R.id.pointer_later);
        ivPointerCurrent = (ImageView) findViewById(R.id.pointer_current);
        ivNew = (ImageView) findViewById(R.id.iv_new);
        ivOld = (ImageView) findViewById(R.id.iv_old);
        ivLater = (ImageView) findViewById(R.id.iv_later);
        ivCurrent = (ImageView) findViewById(R.id.iv_current);
        userImage = (RoundedImageView) findViewById(R.id.user);
        headerText = (TextView) findViewById(R.id.text);
        tvNew = (TextView) findViewById(R.id.tv_new);
        tvOLd = (TextView) findViewById(R.id.tv_old);
        tvLater = (TextView) findViewById(R.id.tv_later);
        tvCurrent = (TextView) findViewById(R.id.tv_current);
        tvName = (TextView) findViewById(R.id.name);
        swOneWay = (Switch) findViewById(R.id.switch1);
        swAvailable = (Switch) findViewById(R.id.switch2);

        // The one-way switch is hidden, but its state is still restored from preferences below and
        // its listener is still attached.
        swOneWay.setVisibility(View.GONE);

        // The footer tabs are reset to the unselected look before the drawer's profile picture and
        // name are filled from preferences.
        degaultSettings();
        setValues();

        rlHeader.setVisibility(View.VISIBLE);

        // The support row stays hidden and gets no click listener, so onClick has no case for it.
        rlSupport.setVisibility(View.GONE);

        // Display default fragment at the start
        displayView(0);

        // Every one of these views routes to onClick, which dispatches on the view id.
        rlUserProfile.setOnClickListener(this);
        rlDashboard.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);
        rlSidemenu.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        llNew.setOnClickListener(this);
        llOld.setOnClickListener(this);
        llCurrent.setOnClickListener(this);
        llLater.setOnClickListener(this);
        rlEndTrip.setOnClickListener(this);
        rlCancelTrip.setOnClickListener(this);
        rlComplaint.setOnClickListener(this);
        imgBtnHome.setOnClickListener(this);

        // The stored switch states are applied before the change listeners are attached, so
        // restoring them here does not fire a status request. Only the exact value "1" counts as
        // on; any other stored value shows the switch off.
        if (pref.get("onDutyStatus").equals("1")) {
            swAvailable.setChecked(true);
            swAvailable.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
            swAvailable.getThumbDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } else {
            swAvailable.setChecked(false);
            swAvailable.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            swAvailable.getThumbDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        }

        if (pref.get("oneWayStatus").equals("1")) {
            swOneWay.setChecked(true);
            swOneWay.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
            swOneWay.getThumbDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } else {
            swOneWay.setChecked(false);
            swOneWay.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            swOneWay.getThumbDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Turning this switch on only opens the city dialog; the status is sent when that dialog
        // is submitted. Turning it off sends the unavailable request at once.
        swOneWay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Green track and accent thumb mark the on state; the same pair of colours is used
                // for both switches and in the restore code above.
                if (swOneWay.isChecked()) {
                    swOneWay.getTrackDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.green), PorterDuff.Mode.SRC_IN);
                    swOneWay.getThumbDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    diplayOneWayBox();
                }

                // Black track and white thumb mark the off state. The request below is only
                // attempted when a network is reported; otherwise a toast is shown and the switch
                // stays in its new position.
                if (!swOneWay.isChecked()) {
                    swOneWay.getTrackDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.black), PorterDuff.Mode.SRC_IN);
                    swOneWay.getThumbDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.white), PorterDuff.Mode.SRC_IN);

                    // The loader is made non-cancelable before the request starts, so the driver
                    // cannot dismiss it while the call is pending; parseJson3 or the error
                    // listener cancels it.
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_OneWay_UnAvailable_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Each change of this switch sends exactly one request: on calls Hit_OnDuty_Api and off
        // calls Hit_OffDuty_Api. The onDutyStatus preference changes only when the matching parser
        // sees status "true".
        swAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The colours change right away, before the server replies, so they show the
                // requested state rather than the confirmed one.
                if (swAvailable.isChecked()) {
                    swAvailable.getTrackDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.green), PorterDuff.Mode.SRC_IN);
                    swAvailable.getThumbDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_OnDuty_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }

                // Off follows the same pattern as on, but with the off-duty request, which is
                // handled by parseOffDutyJson.
                if (!swAvailable.isChecked()) {
                    swAvailable.getTrackDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.black), PorterDuff.Mode.SRC_IN);
                    swAvailable.getThumbDrawable().setColorFilter(ContextCompat.getColor(Container.this, R.color.white), PorterDuff.Mode.SRC_IN);

                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_OffDuty_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible; Android keeps a single instance of
        // a started service, so repeated starts deliver new start commands rather than new
        // services.
        Intent i = new Intent(this, LocationUpdaterService.class);
        startService(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location service is stopped only when the activity is destroyed, not when it is
        // merely stopped, so it keeps running while the app is in the background.
        Intent i = new Intent(getBaseContext(), LocationUpdaterService.class);
        stopService(i);
    }

    /**
     * Maps a position to a new fragment and records that position with GetBackFragment.Addpos
     * before showing it. Positions 0 to 13 each build a fresh instance, so a fragment never keeps
     * its state across calls. For example, displayView(7) creates a CurrentBookingPage, and
     * onBackPressed later reads that 7 back from GetBackFragment.
     */
    public void displayView(int position) {
        switch (position) {
            case 0:
                GetBackFragment.Addpos(position);
                fragment = new CurrentPosition();
                break;
            case 1:
                GetBackFragment.Addpos(position);
                fragment = new NewBookingPage();
                break;
            case 2:
                GetBackFragment.Addpos(position);
                fragment = new OldBookingPage();
                break;
            case 3:
                GetBackFragment.Addpos(position);
                fragment = new LaterBookingPage();
                break;
            case 4:
                GetBackFragment.Addpos(position);
                fragment = new ChangePassword();
                break;
            case 5:
                GetBackFragment.Addpos(position);
                fragment = new LaterBookingDetailPage();
                break;
            case 6:
                GetBackFragment.Addpos(position);
                fragment = new Customer_Complaint();
                break;
            case 7:
                GetBackFragment.Addpos(position);
                fragment = new CurrentBookingPage();
                break;
            case 8:
                GetBackFragment.Addpos(position);
                fragment = new CancelledBookingPage();
                break;
            case 9:
                GetBackFragment.Addpos(position);
                fragment = new CurrentBookingDetailPage();
                break;
            case 10:
                GetBackFragment.Addpos(position);
                fragment = new Total_Amount_Detail();
                break;
            case 11:
                GetBackFragment.Addpos(position);
                fragment = new FeedbackSystem();
                break;

            case 12:
                GetBackFragment.Addpos(position);
                fragment = new OldBookingDetailPage();
                break;
            case 13:
                GetBackFragment.Addpos(position);
                fragment = new DashBoardFragment();
                break;

            default:
                break;
        }

        // Any back-stack entry already named after this fragment, together with everything above
        // it, is popped first; then the new fragment replaces the content of R.id.frame and is
        // pushed under its own toString() name.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack(fragment.toString(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            Log.v("on calling fragment", fragment + "==" + fragment.toString());

            // The back-stack name is the fragment's toString(), the same string that the pop above
            // searches for.
            fragmentTransaction.replace(R.id.frame, fragment).addToBackStack(
                    fragment.toString());
            fragmentTransaction.commit();
            System.gc();
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Opens the drawer whose content is sidemenu.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(sidemenu);
    }

    /**
     * The close runs 100 ms later on the UI handler, so in a click handler the statements that
     * follow, such as displayView, run before the drawer starts closing.
     */
    public void closeDrawer() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(sidemenu);
            }
        }, 100);
    }

    /**
     * Closes the drawer after the same 100 ms delay as closeDrawer.
     */
    public void Clode() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(sidemenu);
            }
        }, 100);
    }

    /**
     * Signs the driver out with a POST whose driver id travels in the query string;
     * createJsonObejct supplies the body. Success is handled by parseJson; on an error only the
     * loader is cancelled, so the driver stays signed in and no message is shown.
     */
    private void Hit_Logout_Api() {
        // The driver id is appended without encoding; any other stored values are not sent.
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-sign-out.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";
        Log.v("reponse", "" + url);

        // A new Volley queue is created for each call to this method rather than reused.
        RequestQueue queue = Volley.newRequestQueue(this);

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                url, createJsonObejct(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("reponse", "" + response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.cancel();
            }
        });
        // A 25-second timeout with 0 retries: a request that gets no answer within 25 s goes
        // straight to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(strReq);
    }

    /**
     * Returns null, so the logout POST is sent with no JSON body; all its data is in the URL.
     */
    public JSONObject createJsonObejct() {
        return null;
    }

    /**
     * The logout result is decided by matching the "message" text exactly against "Logout
     * Successfull.". A response without "message" does nothing except cancel the loader at the
     * end.
     */
    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                res_msg = response.getString("message");

                // Any other message text, including a success message worded differently, is only
                // shown as a toast and leaves the driver's data in place.
                if (res_msg.equals("Logout Successfull.")) {

                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();

                    // Each stored profile and document value is overwritten with an empty string,
                    // and then committed in one step below.
                    pref.set("name", "");
                    pref.set("mobile", "");
                    pref.set("email_id", "");
                    pref.set("dl_number", "");
                    pref.set("expiry_date", "");
                    pref.set("address", "");
                    pref.set("city", "");
                    pref.set("pin", "");
                    pref.set("state", "");
                    pref.set("join_date", "");
                    pref.set("vehicle", "");
                    pref.set("vehicleCategory", "");
                    pref.set("model", "");
                    pref.set("profile_pic", "");
                    pref.set("UUID", "");
                    pref.set("police_verify_img", "");
                    pref.set("contract_image", "");
                    pref.set("certifacate_img", "");
                    pref.set("motor_insurance_img", "");
                    pref.set("pollution_cer_img", "");
                    pref.set("address_cer_img", "");
                    pref.commit();

                    // CLEAR_TASK together with NEW_TASK finishes this activity and every other
                    // activity in the task, so pressing back after logout cannot return to this
                    // screen.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached both after success and after a JSONException, so the loader is cancelled in
        // either case.
        loader.cancel();
    }

    @Override
    public void onClick(View view) {
        // Each case checks isClickable first, so a view that has been made unclickable ignores
        // taps; the home button is the only case without this check.
        switch (view.getId()) {
            case R.id.rl_user:
                if (view.isClickable()) {
                    closeDrawer();
                    Intent i = new Intent(this, Profile.class);
                    startActivity(i);
                }
                break;
            // The dashboard fragment is shown and the footer tabs reset, so no tab looks selected
            // while the dashboard is showing.
            case R.id.rl_dashboard:
                if (view.isClickable()) {
                    closeDrawer();
                    displayView(13);
                    degaultSettings();
                }
                break;

            case R.id.rl_changepwd:
                if (view.isClickable()) {
                    closeDrawer();
                    displayView(4);
                }
                break;
            case R.id.rl_sidemenu:
                if (view.isClickable()) {
                    // Open or closed is tested on the start-edge drawer, while the methods it
                    // calls act on the sidemenu view.
                    if (!mDrawerLayout.isDrawerOpen(android.support.v4.view.GravityCompat.START)) {
                        openDrawer();
                    } else {
                        closeDrawer();
                    }
                }
                break;
            case R.id.rl_logout:
                if (view.isClickable()) {
                    // Without a network the loader is never shown, so it does not need cancelling.
                    if (Utils.isNetworkConnectedMainThred(this)) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_Logout_Api();
                    } else {
                        Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_new:
                if (view.isClickable()) {
                    changesForNew();
                    displayView(1);
                }
                break;
            case R.id.rl_old:
                if (view.isClickable()) {
                    changesForOld();
                    displayView(2);
                }
                break;
            case R.id.rl_later:
                if (view.isClickable()) {
                    changesForLater();
                    displayView(3);
                }
                break;
            case R.id.rl_current:
                if (view.isClickable()) {
                    changesForCurrent();
                    displayView(7);
                }
                break;
            // Cancelled bookings are shown with the header hidden; degaultSettings or any other
            // path that sets rlHeader visible restores it.
            case R.id.rl_cancelbooking:
                if (view.isClickable()) {
                    closeDrawer();
                    rlHeader.setVisibility(View.GONE);
                    displayView(8);
                }
                break;
            case R.id.rl_endtrip:
                if (view.isClickable()) {
                    closeDrawer();
                    startActivity(new Intent(this, EndTrip.class));
                }
                break;
            case R.id.rl_complaint:
                if (view.isClickable()) {
                    closeDrawer();
                    displayView(6);
                }
                break;
            // Always returns to position 0 and clears the tab highlight, even when position 0 is
            // already showing; displayView pops that position's existing entry before adding the
            // new one.
            case R.id.imgBtnHome:
                displayView(0);
                degaultSettings();
                break;
            default:
                break;
        }

    }

    /**
     * Resets the footer tab bar to the all-unselected look: every pointer hidden, grey icons and
     * light text, with the header and footer visible.
     */
    public void degaultSettings() {
        rlHeader.setVisibility(View.VISIBLE);
        rlFooter.setVisibility(View.VISIBLE);
        ivPointerNew.setVisibility(View.GONE);
        ivPointerOld.setVisibility(View.GONE);
        ivPointerLater.setVisibility(View.GONE);
        ivPointerCurrent.setVisibility(View.GONE);

        ivNew.setImageResource(R.drawable.new_grey);
        ivOld.setImageResource(R.drawable.old_grey);
        ivLater.setImageResource(R.drawable.later_grey);
        ivCurrent.setImageResource(R.drawable.current_grey);

        tvNew.setTextColor(getResources().getColor(R.color.lighttext));
        tvOLd.setTextColor(getResources().getColor(R.color.lighttext));
        tvLater.setTextColor(getResources().getColor(R.color.lighttext));
        tvCurrent.setTextColor(getResources().getColor(R.color.lighttext));
    }

    /**
     * Highlights the "New" tab: only its pointer is visible and only its icon and label are black.
     * The other labels turn white rather than the light colour that degaultSettings uses, so the
     * two unselected looks differ.
     */
    public void changesForNew() {
        rlHome.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("New Bookings");
        ivPointerNew.setVisibility(View.VISIBLE);
        ivPointerOld.setVisibility(View.GONE);
        ivPointerLater.setVisibility(View.GONE);
        ivPointerCurrent.setVisibility(View.GONE);

        ivNew.setImageResource(R.drawable.new_black);
        ivOld.setImageResource(R.drawable.old_grey);
        ivLater.setImageResource(R.drawable.later_grey);
        ivCurrent.setImageResource(R.drawable.current_grey);

        tvNew.setTextColor(getResources().getColor(R.color.black));
        tvOLd.setTextColor(getResources().getColor(R.color.white));
        tvLater.setTextColor(getResources().getColor(R.color.white));
        tvCurrent.setTextColor(getResources().getColor(R.color.white));
    }

    public void changesForOld() {
        rlHome.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("Old Bookings");
        ivPointerNew.setVisibility(View.GONE);
        ivPointerOld.setVisibility(View.VISIBLE);
        ivPointerLater.setVisibility(View.GONE);
        ivPointerCurrent.setVisibility(View.GONE);

        ivOld.setImageResource(R.drawable.old_black);
        ivNew.setImageResource(R.drawable.new_grey);
        ivLater.setImageResource(R.drawable.later_grey);
        ivCurrent.setImageResource(R.drawable.current_grey);

        tvNew.setTextColor(getResources().getColor(R.color.white));
        tvOLd.setTextColor(getResources().getColor(R.color.black));
        tvLater.setTextColor(getResources().getColor(R.color.white));
        tvCurrent.setTextColor(getResources().getColor(R.color.white));
    }

    public void changesForLater() {
        rlHome.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText("Later Bookings");
        ivPointerNew.setVisibility(View.GONE);
        ivPointerOld.setVisibility(View.GONE);
        ivPointerLater.setVisibility(View.VISIBLE);
        ivPointerCurrent.setVisibility(View.GONE);

        ivNew.setImageResource(R.drawable.new_grey);
        ivOld.setImageResource(R.drawable.old_grey);
        ivLater.setImageResource(R.drawable.later_black);
        ivCurrent.setImageResource(R.drawable.current_grey);

        tvNew.setTextColor(getResources().getColor(R.color.white));
        tvOLd.setTextColor(getResources().getColor(R.color.white));
        tvLater.setTextColor(getResources().getColor(R.color.black));
        tvCurrent.setTextColor(getResources().getColor(R.color.white));
    }

    public void changesForCurrent() {
        headerText.setVisibility(View.VISIBLE);
        rlHome.setVisibility(View.VISIBLE);
        headerText.setText("Current Bookings");
        ivPointerNew.setVisibility(View.GONE);
        ivPointerOld.setVisibility(View.GONE);
        ivPointerLater.setVisibility(View.GONE);
        ivPointerCurrent.setVisibility(View.VISIBLE);

        ivNew.setImageResource(R.drawable.new_grey);
        ivOld.setImageResource(R.drawable.old_grey);
        ivLater.setImageResource(R.drawable.later_grey);
        ivCurrent.setImageResource(R.drawable.current_black);

        tvNew.setTextColor(getResources().getColor(R.color.white));
        tvOLd.setTextColor(getResources().getColor(R.color.white));
        tvLater.setTextColor(getResources().getColor(R.color.white));
        tvCurrent.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Fills the drawer header from preferences; it runs once in onCreate, so later profile changes
     * appear only when the activity is created again.
     */
    private void setValues() {

        // An empty profile_pic loads the bundled placeholder image; otherwise the file name is
        // appended to imageurl and loaded from the server.
        if (pref.get("profile_pic").isEmpty() || pref.get("profile_pic").equals("")) {
            Picasso.with(this).load(R.drawable.user_).fit().into(userImage);
        } else {
            Picasso.with(this).load(imageurl + pref.get("profile_pic")).into(userImage);
        }

        if (pref.get("name").isEmpty()) {
            tvName.setText("Hi User");
        } else {
            tvName.setText(pref.get("name"));
        }
    }

    /**
     * Back navigation replays positions from GetBackFragment instead of the fragment back stack.
     * Lastpos returning -1 is treated as the root, where exit's two-press rule applies. Any
     * exception is only printed, so that back press does nothing.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBackPressed() {

        try {
            int position = GetBackFragment.Lastpos();
            Log.d("BackButtonPressed", " " + position);
            if (position == -1) {
                exit();
            } else {
                // For position 1 it also calls GetBackFragment.LastUUID before the new-bookings
                // list is shown again; its return value is not used here.
                if (position == 1)
                    GetBackFragment.LastUUID();
                displayView(position);
                // displayView has just called Addpos for the position being redisplayed, and two
                // Removepos calls follow it.
                GetBackFragment.Removepos();
                GetBackFragment.Removepos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Function to handle exit method
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void exit() {
        // The first press within the window only warns and arms the flag; a second press while the
        // flag is still 1 finishes this activity and the activities below it in the task through
        // finishAffinity.
        if (exitCheck == 0) {
            Toast.makeText(Container.this, "Press again to exit", Toast.LENGTH_SHORT).show();
            exitCheck = 1;
        } else {
            finish();
            finishAffinity();
        }
        // Every call starts its own thread that resets the flag after 3000 ms. Example: presses at
        // 0 s and 2 s exit, while a second press at 4 s warns again.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    exitCheck = 0;
                } catch (Exception e) {

                }
            }
        };
        t.start();
    }

    /**
     * Builds the one-way dialog: pickup and drop fields, a "plus" control for extra drop rows and
     * a submit button. The city list is requested while the dialog opens, and the autocomplete
     * fields are backed by CityList, which getCities refills when the reply arrives.
     */
    public void diplayOneWayBox() {
        // Rows from a previous dialog are forgotten, so only rows added in this dialog are sent.
        cityList.clear();
        dialog = new Dialog(Container.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.one_way);

        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        ll_plus_pickup = (LinearLayout) dialog.findViewById(R.id.ll_plus_pickup);
        ll_plus_drop = (LinearLayout) dialog.findViewById(R.id.ll_plus_drop);
        imgViewPlus = (ImageView) dialog.findViewById(R.id.imgViewPlus);
        txtViewPlus = (TextView) dialog.findViewById(R.id.txtViewPlus);


        // The icon and the label next to it both add one more drop-city row.
        imgViewPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMoreViews();
            }
        });

        txtViewPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMoreViews();
            }
        });
        acPickupCity = (AutoCompleteTextView) dialog.findViewById(R.id.acpickup);
        acDropCity = (AutoCompleteTextView) dialog.findViewById(R.id.acdrop);

        // The city fetch only starts here; the adapters below are created right away over
        // CityList, which until the reply arrives holds whatever the last successful fetch left in
        // it.
        if (Utils.isNetworkConnectedMainThred(this.getApplicationContext())) {
            loader.show();
            loader.setCancelable(false);
            Hit_getCity_Api();
        } else {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // One adapter is shared by both fields. With threshold 1, suggestions appear after the
        // first typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, CityList);
        acPickupCity.setThreshold(1);
        acPickupCity.setAdapter(adapter);
        acDropCity.setThreshold(1);
        acDropCity.setAdapter(adapter);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pickup and drop must both hold text, checked in that order; the text is not
                // matched against the fetched city names.
                if (acPickupCity.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Select Pickup City", Toast.LENGTH_SHORT).show();
                } else if (acDropCity.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Select Drop City", Toast.LENGTH_SHORT).show();
                } else {

                    // Every extra drop row must hold text as well. The loop stops at the first
                    // empty row and shows one toast, so the request is not sent while any row is
                    // blank.
                    if (cityList.size() > 0) {
                        boolean flag = true;
                        for (City city : cityList) {
                            Log.d("cityList", "" + cityList.size());
                            Log.d("cityList", "Pick city -> " + city.textViewDrop.getText().toString().trim());

                            if (city.textViewDrop.getText().toString().trim().isEmpty()) {
                                flag = false;
                                Toast.makeText(Container.this, "Fill Drop city", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }

                        if (flag) {
                            oneWayApiCall();
                        }
                    } else {
                        oneWayApiCall();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * The dialog is dismissed only when a network is reported; without one it stays open with the
     * entered cities so the driver can submit again.
     */
    private void oneWayApiCall() {

        if (Utils.isNetworkConnectedMainThred(getApplication())) {
            loader.show();
            loader.setCancelable(false);
            Hit_OneWay_Api();
            // The dialog is closed right after the request is queued, before any answer; the
            // result is reported only as a toast from parseJson1.
            dialog.dismiss();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the one-way request as a GET with every value in the query string. On an error the
     * loader is cancelled and the error detail is shown as a toast; on success parseJson1 runs.
     */
    private void Hit_OneWay_Api() {

        // Each extra row adds a comma and its trimmed text, so the result always starts with a
        // comma. Example: rows "Pune" and "Nashik" give ",Pune,Nashik"; with no rows it stays
        // empty.
        String multi = "";
        for (City c : cityList) {
            multi += "," + c.textViewDrop.getText().toString().trim();
        }

        // The pickup, drop and joined extra cities are URL-encoded, while pickupCitymulti is
        // always sent empty; the driver id is added without encoding.
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-oneway-status-available.php?DriverUid=" + pref.get("UUID") + "&pickupCity=" + Uri.encode(acPickupCity.getText().toString()) + "&dropCity=" + Uri.encode(acDropCity.getText().toString()) + "&pickupCitymulti=&dropCitymulti=" + Uri.encode(multi) + "&onewaystatus=yes&submit=Submit";
        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson1(response);
                    }

                    @Override
                    public void onError(ANError error) {

                        // Code 0 means no HTTP response was received, so only the detail is
                        // logged; otherwise the code and the body are logged as well.
                        if (error.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(getApplicationContext(), "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Success is recognised only by the exact message "Status Updated successfully!", which stores
     * oneWayStatus "1". Any other message is only shown, and the switch stays checked on screen
     * either way.
     */
    private void parseJson1(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                res_msg = response.getString("message");
                if (res_msg.equals("Status Updated successfully!")) {
                    Toast.makeText(this, res_msg, Toast.LENGTH_LONG).show();

                    pref.set("oneWayStatus", "1");

                    pref.commit();

                } else {
                    Toast.makeText(this, res_msg, Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loader.cancel();
        }
        // Also reached after the catch block has already cancelled the loader, so on a JSON error
        // cancel runs twice.
        loader.cancel();
    }

    /**
     * Fetches the list of cities with a bodiless POST using the same 25 s timeout and 0 retries as
     * logout; the reply is parsed by parseJson2.
     */
    private void Hit_getCity_Api() {
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-city-multiple-use.php";
        Log.v("reponse", "" + url);

        RequestQueue queue = Volley.newRequestQueue(this);

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                url, createJsonObejct1(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("reponse", "" + response);
                parseJson2(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.cancel();
                Toast.makeText(getApplicationContext(), "error: " + error, Toast.LENGTH_LONG).show();
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(strReq);
    }

    public JSONObject createJsonObejct1() {
        return null;
    }

    /**
     * Only status "true" replaces the stored city rows; any other status is shown as a toast and
     * leaves CityADapterList and CityList as they were.
     */
    private void parseJson2(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");

                // Each array element must contain both "sNo" and "cityName". A missing key throws
                // JSONException part-way through, leaving only the elements read before it in
                // CityADapterList, and getCities is then skipped.
                if (res_msg.equals("true")) {
                    JSONArray cityArry = response.getJSONArray("data");
                    CityADapterList.clear();
                    for (int i = 0; i < cityArry.length(); i++) {

                        JSONObject obj = cityArry.getJSONObject(i);
                        HashMap<String, String> cityArryMap = new HashMap<String, String>();
                        cityArryMap.put("sNo", obj.getString("sNo"));
                        cityArryMap.put("cityName", obj.getString("cityName"));
                        CityADapterList.add(cityArryMap);
                    }
                    Log.d("listindata", String.valueOf(CityADapterList.size()));
                    // Refreshes CityList, which the open dialog's adapters already point at.
                    getCities();
                } else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Rebuilds CityList from the cityName of each row, in server order; duplicates are kept and an
     * empty reply leaves it empty.
     */
    public void getCities() {
        CityList.clear();
        for (int i = 0; i < CityADapterList.size(); i++) {
            CityList.add(CityADapterList.get(i).get("cityName"));
        }
        Log.d("tag", CityList.toString());
    }

    /**
     * Clears the one-way status with a bodiless POST that carries only the driver id; parseJson3
     * handles the reply.
     */
    private void Hit_OneWay_UnAvailable_Api() {
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-oneway-status-unavailable.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";
        Log.v("reponse", "" + url);

        RequestQueue queue = Volley.newRequestQueue(this);

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                url, createJsonObejct3(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("reponse", "" + response);
                parseJson3(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.cancel();
                Toast.makeText(getApplicationContext(), "error: " + error, Toast.LENGTH_LONG).show();
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(strReq);
    }

    public JSONObject createJsonObejct3() {
        return null;
    }

    /**
     * Success here means status "true", unlike parseJson1, which matches the message text.
     */
    private void parseJson3(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");

                if (res_msg.equals("true")) {
                    Toast.makeText(getApplicationContext(), "Status Updated", Toast.LENGTH_LONG).show();
                    // oneWayStatus is stored as "0" only after the server confirms, so onCreate
                    // restores the switch as off next time.
                    pref.set("oneWayStatus", "0");

                    pref.commit();

                } else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Marks the driver on duty with a GET; parseOnDutyJson stores the result, and the error
     * listener cancels the loader and shows the error detail.
     */
    private void Hit_OnDuty_Api() {
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-on-duty-status.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";
        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseOnDutyJson(response);
                    }

                    @Override
                    public void onError(ANError error) {

                        if (error.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(getApplicationContext(), "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Only status "true" stores onDutyStatus "1"; any other status is shown as a toast and the
     * stored value is unchanged.
     */
    private void parseOnDutyJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                if (res_msg.equals("true")) {
                    Toast.makeText(getApplicationContext(), "Status Updated You are On Duty!!", Toast.LENGTH_LONG).show();

                    pref.set("onDutyStatus", "1");

                    pref.commit();
                } else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Marks the driver off duty with a GET built like the on-duty request but with a different
     * script name.
     */
    private void Hit_OffDuty_Api() {
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-off-duty-status.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";

        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseOffDutyJson(response);
                    }

                    @Override
                    public void onError(ANError error) {

                        if (error.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(getApplicationContext(), "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Mirrors parseOnDutyJson: status "true" stores onDutyStatus "0", and any other status is only
     * shown.
     */
    private void parseOffDutyJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                if (res_msg.equals("true")) {
                    Toast.makeText(getApplicationContext(), "Status Updated , You are off Duty!!", Toast.LENGTH_LONG).show();
                    pref.set("onDutyStatus", "0");
                    pref.commit();
                }
                else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Adds one drop-city row to the dialog and a matching City to cityList. The row's own minus
     * button removes both that view and that City, so cityList keeps one entry per visible row.
     */
    public void addMoreViews() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewDrop = layoutInflater.inflate(R.layout.add_more_edit_text_view, null);

        // The City keeps a reference to this row's text field, so Hit_OneWay_Api reads the row's
        // current text at submit time rather than a copy taken now.
        final City city = new City();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, CityList);

        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) viewDrop.findViewById(R.id.autoCompleteTextView);
        autoCompleteTextView.setHint("Drop City");
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(adapter);
        city.textViewDrop = autoCompleteTextView;

        minusDrop = (RelativeLayout) viewDrop.findViewById(R.id.rlMinus);

        Log.d("cityList", "SetTag -> " + counter);

        // Each row's listener captures its own view and City; minusDrop is overwritten on every
        // call, so the field holds only the newest row's button.
        minusDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // counter is incremented after every add, so it is at least 1 while any row exists
                // and this guard holds for rows added in the normal way.
                if (counter >= 0) {
                    ((LinearLayout) viewDrop.getParent()).removeView(viewDrop);
                    counter--;
                    Log.d("cityList", "ListSize Before -> " + cityList.size());
                    try {
                        // drop the entry that belongs to the removed row
                        cityList.remove(city);
                    } catch (IndexOutOfBoundsException ie) {
                        Log.d("cityList", "Exception -> " + ie.toString());
                    }

                    Log.d("cityList", "GetTag -> " + view.getTag());
                    Log.d("cityList", "ListSize After -> " + cityList.size());
                }
            }
        });
        Log.d("cityList", "Add City Pos -> " + counter);
        // The City is added to cityList before the row is attached to ll_plus_drop, and both
        // happen in the same call.
        cityList.add(city);
        ll_plus_drop.addView(viewDrop);
        counter++;
    }



    /**
     * Dashboard selections arrive here: 1, 2, 3 and 6 highlight a footer tab and show its list, 4
     * shows cancelled bookings with the header hidden, and 8 opens the profile activity. Any other
     * value does nothing.
     */
    @Override
    public void callBack(final int position) {
        switch (position){
            case 1:
                changesForNew();
                displayView(1);
                break;
            case 2 :
                changesForOld();
                displayView(2);
                break;
            case 3:
                changesForLater();
                displayView(3);
                break;
            // Matches the drawer's cancelled-booking entry, except that the drawer is not closed.
            case 4:
                rlHeader.setVisibility(View.GONE);
                displayView(8);
                break;
            case 6:
                changesForCurrent();
                displayView(7);
                break;

            // Unlike the others, this case starts a separate activity, so no position is recorded
            // with GetBackFragment.
            case 8:
                startActivity(new Intent(this, Profile.class));
                break;
        }
    }

}
