/*
 * Shows the driver's upcoming bookings in a list and lets the driver reject one by choosing a
 * reason. When the view is created, the fragment adjusts the shared Container header and, if a
 * network is available, calls the active-booking endpoint. parseJson turns each returned record
 * into a string map in bookingList and then builds the list adapter. Tapping reject stores that
 * row's PNR in the static PNR_NO and opens a reason dialog, whose confirm button calls the reject
 * endpoint. A recognised success message clears the list and fetches it again. The loader is shown
 * before each request and cancelled when its callback chain ends.
 */
package com.driver.funnflydriver.LaterBooking;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

public class LaterBookingPage extends Fragment {
    /**
     * Rows behind the adapter. Each row is a map keyed by the JSON field names parseJson copies,
     * plus start_stop_btn_status. The adapter receives this same list object, and so does the
     * detail page, by reference.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<>();
    LaterBookingAdapter laterBookingAdapter;
    private ListView laterBookingListView;
    CustomLoader loader;
    /**
     * Shared scratch fields. url holds the last request built, res_msg the last status or message
     * read, and reason the whitespace-stripped text of the checked radio button, which
     * Hit_Reject_Booking_Api puts into the URL.
     */
    String url, res_msg, reason;
   /**
    * Static so the value outlives the dialog: RejectClick sets it before the dialog opens, and
    * Hit_Reject_Booking_Api reads it when reject is confirmed.
    */
   public static String PNR_NO;

    Preferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.later_booking_page, container, false);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());

        laterBookingListView = (ListView) view.findViewById(R.id.listView);

        // Container exposes its header views as static fields, so each page sets which header
        // parts are visible when it is created.
        Container.rlHeader.setVisibility(View.VISIBLE);
        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);
        Container.headerText.setText("Later Bookings");
        ((Container)getActivity()).changesForLater();
        // Without a connection no request is made and the loader is never shown, so the list stays
        // empty.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            // Not cancellable, so the user cannot dismiss it; only loader.cancel() in parseJson or
            // onError closes it.
            loader.setCancelable(false);
            Hit_Active_Booking_Api();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    //Dummy values
    public void bookingListValues(){
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("From","IGI Airport New Delhi");
        hmap.put("To","Karnal, Haryana");
        hmap.put("Date","05-11-2016  9:10PM");
        hmap.put("Trip","OneWay");
        hmap.put("Fare","10256");
        bookingList.add(hmap);

        HashMap<String, String> hmap1 = new HashMap<>();
        hmap1.put("From","New Delhi");
        hmap1.put("To","Karnal, Haryana");
        hmap1.put("Date","05-11-2016  9:10PM");
        hmap1.put("Trip","OneWay");
        hmap1.put("Fare","10256");
        bookingList.add(hmap1);

        HashMap<String, String> hmap2 = new HashMap<>();
        hmap2.put("From","IGI Airport");
        hmap2.put("To","Haryana");
        hmap2.put("Date","05-11-2016  9:10PM");
        hmap2.put("Trip","OneWay");
        hmap2.put("Fare","10256");
        bookingList.add(hmap2);
    }


    /**
     * Builds a new adapter over bookingList and attaches it to the list view. It is called at the
     * end of each parseJson, so every fetch replaces the previous adapter. The adapter passes row
     * positions as Strings, which are parsed back into indexes into bookingList.
     */
    private void LaterBookingAdapter(){
        laterBookingAdapter = new LaterBookingAdapter(getActivity(),bookingList){
            @Override
            protected void RejectClick(View v, String position) {
              // Keeps the PNR of the tapped row for the reject request; a row without a PNR key
              // yields null.
              PNR_NO = bookingList.get(Integer.parseInt(position)).get("PNR");
              dialog();

            }

            @Override
            protected void DetailClick(View v, String position) {
                // Hands the detail page the whole list and the chosen PNR through its static
                // fields, then switches Container to view index 5.
                LaterBookingDetailPage.detailList = bookingList;
                LaterBookingDetailPage.PNR_No = bookingList.get(Integer.parseInt(position)).get("PNR");
                ((Container)getActivity()).displayView(5);

            }
        };
        laterBookingListView.setAdapter(laterBookingAdapter);
    }


    /**
     * The radio group records the chosen reason, the don't-reject button only closes the dialog,
     * and the reject button sends the request only when a reason is checked and a network is
     * available.
     */
    public void dialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.reject_layout);
        RelativeLayout rl_dont_reject = (RelativeLayout) dialog.findViewById(R.id.rl_dontreject);
        RelativeLayout rl_reject = (RelativeLayout) dialog.findViewById(R.id.rl_reject);
        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radiogroup);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is looked up inside the dialog, and all whitespace is stripped
                // from the label, so a label such as "Not available" becomes "Notavailable" in the
                // URL.
                RadioButton rb = (RadioButton) dialog.findViewById(i);
                 reason=rb.getText().toString();
                reason = reason.replaceAll("\\s+","");
            }

        });

        rl_dont_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        rl_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    // getCheckedRadioButtonId returns -1 when nothing is checked; requiring a
                    // choice keeps a null or earlier reason out of the request.
                    if (rg.getCheckedRadioButtonId() == -1)
                    {
                        Toast.makeText(getActivity(), "Select an Appropriate Reason", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_Reject_Booking_Api();
                        // The dialog closes at once; the result arrives later through parseJson2
                        // or onError.
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }



    //get a new List of Bookings
    private void Hit_Active_Booking_Api() {

        // The driver is identified by the UUID saved in Preferences; the server name and path
        // segment come from Utils.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-activebooking.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";
        Log.v("reponse", url);
        // AndroidNetworking delivers these callbacks on the main thread, so parseJson can update
        // views directly.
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
                        // An error code of 0 means no HTTP response came back (a connection, parse
                        // or cancel error), so only the detail is logged. In every case the loader
                        // is cancelled and the list is left as it was.
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail

                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                    }
                });


    }

    //Main Function to get aL the details from the Active Bookings Api
    private void parseJson(JSONObject jsonObject) {
        // Handles every answer from the active-booking call, including the refresh after a reject.
        Log.v("response", jsonObject.toString());
        // the screen was closed before the answer came
        if (getActivity() == null) {
            return;
        }
        try {
            // A body without status adds no rows and shows no message, but the adapter is still
            // rebuilt below.
            if (jsonObject.has("status")) {
                res_msg = jsonObject.getString("status");
                if (res_msg.equals("true"))
                {
                    JSONArray array = jsonObject.getJSONArray("data");
                    // The header shows the count; for example, a data array of 3 gives "3 Later
                    // Booking".
                    Container.headerText.setText(array.length() + " Later Booking");
                    // Rows are appended, not replaced, which is why the refresh after a reject
                    // clears bookingList first so entries are not doubled.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // getString throws JSONException if any key is missing, which jumps to the
                        // catch; rows added before the failing record stay in the list.
                        map.put("PNR", object.getString("PNR"));
                        map.put("pickUpAddress", object.getString("pickUpAddress"));
                        map.put("pickUpDate", object.getString("pickUpDate"));
                        map.put("pickUpTime", object.getString("pickUpTime"));

                        map.put("noOfPassenger", object.getString("noOfPassenger"));
                        map.put("DropOffAddress", object.getString("DropOffAddress"));
                        map.put("tripType", object.getString("tripType"));
                        map.put("travellerName", object.getString("travellerName"));

                        map.put("VehicleNo", object.getString("VehicleNo"));
                        map.put("vehicle", object.getString("vehicle"));
                        map.put("mobile", object.getString("mobile"));
                        map.put("PickupCity", object.getString("PickupCity"));

                        map.put("advancePayment", object.getString("advancePayment"));
                        map.put("t_amount", object.getString("t_amount"));
                        // Not from the server: every row starts with "0" under
                        // start_stop_btn_status.
                        map.put("start_stop_btn_status", "0");

                        bookingList.add(map);
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "No Booking Available.", Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after success, a false status or a JSON error, so the list view gets an adapter
        // whenever parsing gets past the activity check.
        LaterBookingAdapter();
        loader.cancel();
    }


    //Reject Button
    private void Hit_Reject_Booking_Api() {

        // Same URL pattern as the list call, carrying the stored PNR_NO, the stripped reason and a
        // fixed acceptvalue of 2.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-accept-booking.php?pnrno=" + PNR_NO + "&DriverUid=" + pref.get("UUID") + "&acceptvalue=2&reason=" + reason + "&submit=Submit";
        Log.v("reponse", url);
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson2(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail

                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                        // Unlike the list call, a failed reject is also reported to the user.
                        Toast.makeText(getActivity(), "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });


    }

    private void parseJson2(JSONObject jsonObject) {
        Log.v("response", jsonObject.toString());
        try {
            if (jsonObject.has("message")) {
                res_msg = jsonObject.getString("message");
                // Only this exact server text counts as success; any other message is just shown.
                if (res_msg.equals("Cancellation Reason Updated.")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    // Cleared before refetching because parseJson appends to the list; the loader
                    // is shown again so it covers the refresh.
                    bookingList.clear();
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Active_Booking_Api();
                    // the loader stays until the list answers
                    return;
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached on every non-success path: no message, a different message, or a JSON error.
        loader.cancel();
    }

}
