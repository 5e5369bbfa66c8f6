/*
 * Shows the driver's current bookings in a list and lets the driver reject, start, stop or open
 * each one. On creation it fetches the bookings with a GET request; parseJson turns each JSON
 * entry into a string map in bookingList and then binds the adapter. The adapter callbacks pass a
 * row position as a string, which indexes bookingList. Each callback hands data to another screen
 * through static fields (PNR numbers, the detail list, startLocation) before switching views on
 * the Container activity. A rejection first records the PNR and a reason through a dialog, then
 * sends a request, then clears and reloads the whole list.
 */
package com.driver.funnflydriver.CurrentBooking;

import android.app.Dialog;
import android.app.Fragment;
import android.location.Location;
import android.net.Uri;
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
import com.driver.funnflydriver.GetLocation;
import com.driver.funnflydriver.Holder;
import com.driver.funnflydriver.R;
import com.driver.funnflydriver.Total_Amount_Detail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CurrentBookingPage extends Fragment {
    /**
     * PNR_NO is set by rejectClick and read later by Hit_Reject_Booking_Api. res_msg and url are
     * reused by both requests.
     */
    String PNR_NO,res_msg,url;
    /**
     * Set by the radio group listener in the reject dialog and sent as the reason parameter of the
     * reject request.
     */
    String reason;
    private ListView currentBookingListView;
    /**
     * Static, so the screen reached from stopClick can read it. It is set only when a ride is
     * started and is null when GPS was off.
     */
    public static Location startLocation;
    GetLocation gl;
    Location location;
    /**
     * Remain 0 until getCurrentLocation gets a fix with both GPS and a network available.
     */
    double latitude = 0,longitude = 0;
    /**
     * Backing data for the adapter, one map per booking keyed by the JSON field names. parseJson
     * appends to it, so the reject flow clears it before it reloads.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<HashMap<String, String>>();


    CurrentBookingAdapter currentBookingAdapter;
    Preferences pref;
    CustomLoader loader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_booking_page, container, false);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());

        currentBookingListView = (ListView)view.findViewById(R.id.listView);


        // These header views are static on Container and are shared with other screens, so this
        // screen sets its own visibility each time it is shown.
        Container.rlHeader.setVisibility(View.VISIBLE);
        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);

        ((Container)getActivity()).changesForCurrent();
        ((Container)getActivity()).changesForCurrent();


        // The loader is shown and made non-cancelable before the request starts. Either parseJson
        // or the request's onError cancels it.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            loader.setCancelable(false);
            Hit_Current_Booking_Api();

        }
        else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Builds a new adapter over bookingList each time it is called, replacing the old one, and
     * overrides its four row callbacks.
     */
    private void currentBookingAdapter() {
        currentBookingAdapter = new CurrentBookingAdapter(getActivity(), bookingList) {

            @Override
            protected void onNameClick(View view, String pos) {
                // Passes the same list object to the detail page rather than a copy, so later
                // changes to bookingList show there as well.
                CurrentBookingDetailPage.detailList= bookingList;
                Log.d("pnr", bookingList.get(Integer.parseInt(pos)).get("PNR"));
                // For example, pos "2" selects the third map, and its PNR becomes the detail
                // page's key before Container shows view 9.
                CurrentBookingDetailPage.PNR_No = bookingList.get(Integer.parseInt(pos)).get("PNR");
                ((Container) getActivity()).displayView(9);
            }

            @Override
            protected void rejectClick(View view, String pos) {
                // Remembered here because the dialog's confirm button calls the reject request
                // later and has no position of its own.
                PNR_NO = bookingList.get(Integer.parseInt(pos)).get("PNR");
                showCancellDialog();
            }

            @Override
            protected void startClick(View view, String pos) {
                // Marks this row as started, from its initial "0", so the adapter can draw it in
                // its started state after notifyDataSetChanged.
                bookingList.get(Integer.parseInt(pos)).put("start_stop_btn_status", "1");
                // The started position is stored as a string in preferences and is committed right
                // away so that it persists.
                pref.set("start_btn_status",pos);
                pref.commit();
                currentBookingAdapter.notifyDataSetChanged();



                // Holder exposes static button views, so these calls switch the buttons of the row
                // that Holder currently points to.
                Holder.start_ride.setVisibility(View.GONE);
                Holder.reject_ride.setVisibility(View.VISIBLE);
                Holder.stop_ride.setVisibility(View.VISIBLE);

                // remember where the ride started; with no fix found there is none
                getCurrentLocation();
                startLocation = GetLocation.isGPSEnabled ? location : null;
            }

            @Override
            protected void stopClick(View view, String pos) {
                // The PNR goes to the amount screen through a static field before Container shows
                // view 10.
                Total_Amount_Detail.PNR_No = bookingList.get(Integer.parseInt(pos)).get("PNR");
                ((Container) getActivity()).displayView(10);
            }
        };
        currentBookingListView.setAdapter(currentBookingAdapter);
    }


    /**
     * Requests the current bookings for the driver whose UUID is stored in preferences. The result
     * or error arrives on the listener asynchronously.
     */
    private void Hit_Current_Booking_Api() {
        url = "http://"+Utils.getServerName(getActivity())+"/"+Utils.getIntermediatoryName(getActivity()) +"/driver-current-booking.php?DriverUid=" + Uri.encode(pref.get("UUID")) + "&submit=Submit";
        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // An error code of 0 comes with no HTTP response, so only the detail is
                        // logged. A nonzero code also has a body to log.
                        if (anError.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(getActivity(), "Error: " + anError.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Success requires the status field to be the exact string "true". When the status key is
     * missing, nothing is added and no message is shown.
     */
    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        // the screen was closed before the answer came
        if (getActivity() == null) {
            return;
        }
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                if (res_msg.equals("true")) {
                    JSONArray myarr = response.getJSONArray("data");
                    // The header shows the count from this response, for example 3 entries give "3
                    // Current Booking".
                    Container.headerText.setText(myarr.length() + " Current Booking");
                    // Each field is read with getString, so a missing key throws a JSONException
                    // and stops the loop. Entries added before that point stay in the list.
                    for (int i = 0; i < myarr.length(); i++) {
                        JSONObject data = myarr.getJSONObject(i);
                        HashMap<String, String> item = new HashMap<String, String>();

                        item.put("PNR", data.getString("PNR"));
                        item.put("pickUpAddress", data.getString("pickUpAddress"));
                        item.put("pickUpDate", data.getString("pickUpDate"));
                        item.put("pickUpTime", data.getString("pickUpTime"));
                        item.put("noOfPassenger", data.getString("noOfPassenger"));
                        item.put("DropOffAddress", data.getString("DropOffAddress"));
                        item.put("tripType", data.getString("tripType"));
                        item.put("travellerName", data.getString("travellerName"));
                        item.put("VehicleNo", data.getString("VehicleNo"));
                        item.put("vehicle", data.getString("vehicle"));
                        item.put("mobile", data.getString("mobile"));
                        item.put("PickupCity", data.getString("PickupCity"));
                        item.put("advancePayment", data.getString("advancePayment"));
                        item.put("t_amount", data.getString("t_amount"));
                        // Every loaded booking starts in the not-started state. startClick changes
                        // it to "1".
                        item.put("start_stop_btn_status", "0");
                        bookingList.add(item);
                        Log.d("tag", data.getString("PNR"));
                    }

                } else {
                    Toast.makeText(getActivity(), "No Booking Available.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs on success, on "false" and after a parse error, so the loader always closes and the
        // list is always rebound.
        loader.cancel();
        currentBookingAdapter();
    }

    public void bookingListValues() {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("From", "IGI Airport New Delhi");
        item.put("To", "Karnal, Haryana");
        item.put("Date", "05-11-2016  9:10PM");
        item.put("Trip", "OneWay");
        item.put("Fare", "10256");
        bookingList.add(item);

        item = new HashMap<String, String>();
        item.put("From", "New Delhi");
        item.put("To", "Karnal, Haryana");
        item.put("Date", "05-11-2016  9:10PM");
        item.put("Trip", "OneWay");
        item.put("Fare", "10256");
        bookingList.add(item);
    }

    /**
     * Builds the reject dialog. The radio listener keeps reason current, and the confirm button
     * checks the network and a selection before it sends the reject request.
     */
    public void showCancellDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.reject_layout);

        RelativeLayout rlNo = (RelativeLayout) dialog.findViewById(R.id.rl_dontreject);
        RelativeLayout rlYes = (RelativeLayout) dialog.findViewById(R.id.rl_reject);
        final RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.radiogroup);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) dialog.findViewById(checkedId);
                // Runs of whitespace in the label become single spaces, so "Driver
                // not\navailable" is sent as "Driver not available".
                reason = rb.getText().toString().replaceAll("\\s+"," ");
            }
        });


        rlNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rlYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    // -1 means no radio button is checked, so the request is not sent without a
                    // reason.
                    if(rg.getCheckedRadioButtonId() == -1){
                        Toast.makeText(getActivity(), "Select an Appropriate Reason", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_Reject_Booking_Api();
                        dialog.dismiss();
                    }
                }
                else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
            dialog.show();
    }

    /**
     * Sends the rejection for PNR_NO with acceptvalue=2 and the selected reason. Its response goes
     * to parseJson2.
     */
    private void Hit_Reject_Booking_Api() {
        url = "http://"+Utils.getServerName(getActivity())+"/"+Utils.getIntermediatoryName(getActivity()) +"/driver-accept-booking.php?pnrno=" + Uri.encode(PNR_NO) + "&DriverUid=" + Uri.encode(pref.get("UUID")) + "&acceptvalue=2&reason=" + Uri.encode(reason) + "&submit=Submit";
        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson2(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(getActivity(), "Error: " + anError.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Success requires the message to match "Cancellation Reason Updated." exactly. Any other
     * message is only shown as a toast.
     */
    private void parseJson2(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                res_msg = response.getString("message");
                if (res_msg.equals("Cancellation Reason Updated.")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    // Clearing first keeps the reload from appending the same bookings again.
                    bookingList.clear();
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Current_Booking_Api();
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
        // Rebinds the adapter over the list, which is empty after a successful reject. The list
        // stays empty until the reload's parseJson fills it and rebinds again.
        currentBookingAdapter();
        loader.cancel();
    }

    /**
     * Reads a location into the location field on every call. Latitude and longitude change only
     * when GPS is enabled, a network is connected and the fix is non-null.
     */
    public void getCurrentLocation() {
        gl = new GetLocation(getActivity());
        location = gl.getLocation();
        if (GetLocation.isGPSEnabled && Utils.isNetworkConnectedMainThred(getActivity())) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else
                Toast.makeText(getActivity(), "No location found, may be slow connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
