/*
 * Shows the driver's completed bookings in a list. On view creation it sets up the host
 * Container's header, checks connectivity, shows a loader that can't be dismissed and sends a GET
 * request whose JSON reply parseJson turns into one string map per booking in bookingList. The
 * adapter is then bound to those maps. A row tap hands the list and the chosen PNR to
 * OldBookingDetailPage through its static fields and asks the Container for view 12. The loader is
 * cancelled in onError and at the end of parseJson.
 */
package com.driver.funnflydriver.OldBooking;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Container;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldBookingPage extends Fragment {

    private ListView oldBookingListView;
    OldBookingAdapter oldBookingAdapter;

    /**
     * Holds one map per booking, keyed by the JSON field names. OldBookingDetailPage.detailList is
     * assigned this same list object, so both see the same maps.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<HashMap<String, String>>();

    CustomLoader loader;
    Preferences pref;
    /**
     * res_msg keeps the last "status" string read from a reply.
     */
    String url, res_msg;

    public OldBookingPage() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View jview = inflater.inflate(R.layout.current_booking_page, container, false);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());
        oldBookingListView = (ListView) jview.findViewById(R.id.listView);
        // These are static fields of Container, so the Container activity must have set them
        // before this view is created.
        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);
        Container.headerText.setText("Old Bookings");
        ((Container) getActivity()).changesForOld();
        ((Container) getActivity()).rlHeader.setVisibility(View.VISIBLE);

        // When offline, no request is sent and the loader is never shown, so the list view is left
        // with no adapter.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            // Back can't close the loader, so it stays until a response path calls
            // loader.cancel().
            loader.setCancelable(false);
            Hit_Old_Booking_Api();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        return jview;

    }

    /**
     * The adapter gets the row position as a String. For example, "2" is parsed to 2, and the
     * third map's "PNR" becomes the selected booking.
     */
    private void previousBookingAdapter() {
        oldBookingAdapter = new OldBookingAdapter(getActivity(), bookingList){

            @Override
            protected void onNameClick(View v, String position) {
                OldBookingDetailPage.detailList = bookingList;
                // A position that isn't a plain integer makes Integer.parseInt throw
                // NumberFormatException.
                OldBookingDetailPage.PNR_No = bookingList.get(Integer.parseInt(position)).get("PNR");
                ((Container) getActivity()).displayView(12);
            }
        };
        oldBookingListView.setAdapter(oldBookingAdapter);
    }

    private void Hit_Old_Booking_Api() {
        url = "http://" + Utils.getServerName(getActivity()) + "/"
                + Utils.getIntermediatoryName(getActivity()) + "/driver-done-booking.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";
        Log.v("hitPostJobApi", url);
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                        // The toast shows the same detail string that was logged above.
                        Toast.makeText(getActivity(), "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void parseJson(JSONObject jObj) {
        Log.v("response", jObj.toString());
        // the screen was closed before the answer came
        if (getActivity() == null) {
            return;
        }
        try {
            // A reply with no "status" key adds nothing and shows no message, but the adapter is
            // still bound to the unchanged list.
            if (jObj.has("status")) {
                res_msg = jObj.getString("status");
                // org.json's getString turns a JSON boolean true into "true", so both true and
                // "true" pass this check.
                if (res_msg.equals("true")) {
                    JSONArray jData = jObj.getJSONArray("data");
                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jObject = jData.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // Every key is required. A missing one makes getString throw
                        // JSONException, which skips the rest of the array but keeps the maps
                        // already added.
                        map.put("PNR", jObject.getString("PNR"));
                        map.put("pickUpAddress", jObject.getString("pickUpAddress"));
                        map.put("pickUpDate", jObject.getString("pickUpDate"));
                        map.put("pickUpTime", jObject.getString("pickUpTime"));
                        map.put("noOfPassenger", jObject.getString("noOfPassenger"));
                        map.put("DropOffAddress", jObject.getString("DropOffAddress"));
                        map.put("tripType", jObject.getString("tripType"));
                        map.put("travellerName", jObject.getString("travellerName"));
                        map.put("VehicleNo", jObject.getString("VehicleNo"));
                        map.put("vehicle", jObject.getString("vehicle"));
                        map.put("mobile", jObject.getString("mobile"));
                        map.put("PickupCity", jObject.getString("PickupCity"));
                        map.put("advancePayment", jObject.getString("advancePayment"));
                        map.put("t_amount", jObject.getString("t_amount"));
                        bookingList.add(map);
                    }
                } else {
                    Toast.makeText(getActivity(), "No Booking Available.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After the error toast, control still falls through to bind the adapter and close the
            // loader.
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // This is reached on every path except the early return, so the list shows whatever was
        // parsed, which may be nothing.
        previousBookingAdapter();
        loader.cancel();
    }

    /**
     * Adds two fixed sample bookings keyed From, To, Date, Trip and Fare. These keys differ from
     * the ones parseJson fills.
     */
    public void bookingListValues() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("From", "IGI Airport New Delhi");
        map.put("To", "Karnal, Haryana");
        map.put("Date", "05-11-2016  9:10PM");
        map.put("Trip", "OneWay");
        map.put("Fare", "10256");
        bookingList.add(map);

        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("From", "New Delhi");
        map1.put("To", "Karnal, Haryana");
        map1.put("Date", "05-11-2016  9:10PM");
        map1.put("Trip", "OneWay");
        map1.put("Fare", "10256");
        bookingList.add(map1);
    }
}
