/*
 * Shows the fare and passenger details of one booking, named by the static PNR_No, and can open a
 * route map for it. When the view is created, a GET request fetches the fare details. parseJson
 * copies the "data" object into one map in the shared static detailList, and setValues writes that
 * map into the text views and works out the amount still to pay. Tapping the find-route layout
 * sends a second request; its pickup and drop-off coordinate strings become the static source and
 * destination of FindRoute before that activity starts. The loader is shown before each request
 * and cancelled once its response or error has been handled.
 */
package com.driver.funnflydriver.CurrentBooking;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Container;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.FindRoute;
import com.driver.funnflydriver.R;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentBookingDetailPage extends Fragment implements View.OnClickListener {

    private TextView tvEmail, tvPhone, tvPnr,
            tvPickup, tvDrop, tvDate, tvStateTax, tvDAys, tvFarepkm, tvMinkm, tvMinHr, tvNightCharge, tvAllounce, tvName, tvPassenger;

    private TextView tv_total, tv_ExtraHours, tv_NoOfDays, tv_serviceTax, tv_amountToPay, tv_advance;

    public static String cancel_date = "", cancel_reason = "";
    private RelativeLayout rlFindRoute, rlBack;
    /**
     * Booking number that both request URLs append as the pnrno query parameter. It is static and
     * is not set in this class, so it must be assigned before the fragment's view is created.
     */
    public static String PNR_No;
    /**
     * Index into detailList, kept as a string and parsed with Integer.parseInt on every access in
     * setValues. parseJson adds at most one map per response, so only "0" reaches an entry after a
     * fetch.
     */
    public static String position = "0";

    /**
     * Static, so it is shared by every instance and outlives the fragment. parseJson clears it
     * whenever a response carries a status, then adds at most one map.
     */
    public static ArrayList<HashMap<String, String>> detailList = new ArrayList<HashMap<String, String>>();

    /**
     * url keeps the last request URL built. res_msg keeps the status string of the latest
     * response, which is compared with "true".
     */
    String url, res_msg;
    CustomLoader loader;
    Preferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.booking_detail_page, container, false);

        // Full-screen translucent loader. It is made non-cancelable before each request so it
        // stays up until a response or error handler cancels it.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());

        tvPickup = (TextView) rootView.findViewById(R.id.tv_pickup);
        tvDrop = (TextView) rootView.findViewById(R.id.tv_drop);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        tvDAys = (TextView) rootView.findViewById(R.id.tv_days);
        tvFarepkm = (TextView) rootView.findViewById(R.id.tv_fare);
        tvMinkm = (TextView) rootView.findViewById(R.id.tv_minkm);
        tvMinHr = (TextView) rootView.findViewById(R.id.tv_minhr);
        tvNightCharge = (TextView) rootView.findViewById(R.id.tv_nightcharge);
        tvAllounce = (TextView) rootView.findViewById(R.id.tv_allounce);
        tvStateTax = (TextView) rootView.findViewById(R.id.tv_statetax);

        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvPassenger = (TextView) rootView.findViewById(R.id.tv_passenger);
        tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);

        tvPnr = (TextView) rootView.findViewById(R.id.tv_pnr);

        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_ExtraHours = (TextView) rootView.findViewById(R.id.tv_ExtraHours);
        tv_NoOfDays = (TextView) rootView.findViewById(R.id.tv_NoOfDays);
        tv_serviceTax = (TextView) rootView.findViewById(R.id.tv_serviceTax);
        tv_amountToPay = (TextView) rootView.findViewById(R.id.tv_amountToPay);
        tv_advance = (TextView) rootView.findViewById(R.id.tv_advance);

        rlFindRoute = (RelativeLayout) rootView.findViewById(R.id.rl_findroute);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);

        rlFindRoute.setVisibility(View.VISIBLE);

        // Hides the Container activity's static header. This page navigates back through its own
        // rlBack layout instead.
        Container.rlHeader.setVisibility(View.GONE);

        // The details request is sent only when a network is connected. Otherwise a toast appears,
        // the loader is never shown, and the views keep their layout defaults.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            loader.setCancelable(false);
            Hit_Get_Detail_Api();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // Each tap checks connectivity again and sends a fresh coordinates request. The loader
        // covers the screen until parseJson1 or the error listener cancels it.
        rlFindRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Get_Coordinate_Api();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Builds an http GET URL from the server name and intermediary name that Utils returns, then
     * the fare-details script, then PNR_No as pnrno with submit=Submit. PNR_No is concatenated as
     * is, without encoding.
     */
    private void Hit_Get_Detail_Api() {
        url = "http://" + Utils.getServerName(getActivity())
                + "/" + Utils.getIntermediatoryName(getActivity())
                + "/driver-booking-fare-details.php?"
                + "pnrno=" + PNR_No
                + "&submit=Submit";
        Log.v("url", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A non-zero code comes with a server response, so its code and body are
                        // logged along with the detail. When the code is zero, only the detail is
                        // logged.
                        if (anError.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());

                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // The loader is dismissed on failure so the screen is not left blocked.
                        // The detail views stay unfilled.
                        loader.cancel();
                    }
                });
    }

    /**
     * Reads "status" and the "data" object. A map of every listed field is built only when status
     * is the string "true". A missing key throws JSONException, which stops the map from being
     * added and shows the exception message in a toast. A response without "status" leaves
     * detailList as it was.
     */
    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                // Clearing happens before "data" is read, so a false or malformed reply still
                // removes details left from an earlier booking.
                detailList.clear();
                // "data" is read before the status check. A "false" reply that lacks a data object
                // therefore goes to the catch block and shows the error toast instead of the else
                // toast.
                JSONObject jObj = response.getJSONObject("data");

                if (res_msg.equals("true")) {
                    // Every value is stored as a string through getString, which also converts
                    // JSON numbers. setValues later parses t_amount and advancePayment back into
                    // ints.
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("PNR", jObj.getString("PNR"));
                    map.put("travellerName", jObj.getString("travellerName"));
                    map.put("mobile", jObj.getString("mobile"));
                    map.put("email", jObj.getString("email"));
                    map.put("PickupCity", jObj.getString("PickupCity"));
                    map.put("pickUpAddress", jObj.getString("pickUpAddress"));
                    map.put("DropOffAddress", jObj.getString("DropOffAddress"));
                    map.put("distance", jObj.getString("distance"));
                    map.put("pickUpDate", jObj.getString("pickUpDate"));
                    map.put("pickUpTime", jObj.getString("pickUpTime"));
                    map.put("noOfPassenger", jObj.getString("noOfPassenger"));
                    map.put("tripType", jObj.getString("tripType"));
                    map.put("mode", jObj.getString("mode"));
                    map.put("advancePayment", jObj.getString("advancePayment"));
                    map.put("t_amount", jObj.getString("t_amount"));
                    map.put("drivername", jObj.getString("drivername"));
                    map.put("DriverMobile", jObj.getString("DriverMobile"));
                    map.put("VehicleNo", jObj.getString("VehicleNo"));
                    map.put("vehicle", jObj.getString("vehicle"));
                    map.put("identityType", jObj.getString("identityType"));
                    map.put("identity", jObj.getString("identity"));
                    map.put("fixedFare", jObj.getString("fixedFare"));
                    map.put("minKm", jObj.getString("minKm"));
                    map.put("driverCharge", jObj.getString("driverCharge"));
                    map.put("farePerKm", jObj.getString("farePerKm"));
                    map.put("stateEntryTax", jObj.getString("stateEntryTax"));
                    map.put("days", jObj.getString("days"));
                    map.put("nightCharge", jObj.getString("nightCharge"));
                    map.put("minHours", jObj.getString("minHours"));
                    map.put("perHourCharge", jObj.getString("perHourCharge"));
                    map.put("serviceTax", jObj.getString("serviceTax"));
                    map.put("travelMinutes", jObj.getString("travelMinutes"));
                    map.put("waitingTime", jObj.getString("waitingTime"));
                    map.put("waitingTimeCharge", jObj.getString("waitingTimeCharge"));
                    map.put("perMinuteCharge", jObj.getString("perMinuteCharge"));
                    map.put("via", jObj.getString("via"));
                    map.put("extraHours", jObj.getString("extraHours"));

                    detailList.add(map);
                } else {
                    Toast.makeText(getActivity(), "No Coordinates Available.", Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // nothing to show when the server returned no booking details
        if (!detailList.isEmpty()) {
            setValues();
        }
        // Runs once the JSON has been handled, whether it succeeded, failed or had no status.
        loader.cancel();
    }

    /**
     * Fills every view from the map at position. The pickup time arrives in 24-hour "HH:mm:ss"
     * form and is reformatted to 12-hour "h:mma" in lower case. For example, "14:05:00" becomes
     * "2:05pm", shown after the pickup date and two spaces.
     */
    private void setValues() {
        String inputPattern = "HH:mm:ss";
        String outputPattern = "h:mma";
        Date time = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        try {
            time = inputFormat.parse(detailList.get(Integer.parseInt(position)).get("pickUpTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        if (detailList.get(Integer.parseInt(position)).get("tripType").equals("1")) {

        } else if (detailList.get(Integer.parseInt(position)).get("tripType").equals("2")) {

        } else if (detailList.get(Integer.parseInt(position)).get("tripType").equals("3")) {


        } else if (detailList.get(Integer.parseInt(position)).get("tripType").equals("4")) {

        }

        tvPnr.setText(detailList.get(Integer.parseInt(position)).get("PNR"));
        tvName.setText(detailList.get(Integer.parseInt(position)).get("travellerName"));
        tvName.setText(detailList.get(Integer.parseInt(position)).get("travellerName"));
        tvPhone.setText(detailList.get(Integer.parseInt(position)).get("mobile"));
        tvEmail.setText(detailList.get(Integer.parseInt(position)).get("email"));
        tvPassenger.setText(detailList.get(Integer.parseInt(position)).get("noOfPassenger"));

        tvPickup.setText(detailList.get(Integer.parseInt(position)).get("pickUpAddress"));
        tvDrop.setText(detailList.get(Integer.parseInt(position)).get("DropOffAddress"));
        tvDate.setText(detailList.get(Integer.parseInt(position)).get("pickUpDate") + "  " + outputFormat.format(time).toLowerCase());
        tvDAys.setText(detailList.get(Integer.parseInt(position)).get("days"));

        tvFarepkm.setText(detailList.get(Integer.parseInt(position)).get("farePerKm"));
        tvMinkm.setText(detailList.get(Integer.parseInt(position)).get("minKm"));
        tvMinHr.setText(detailList.get(Integer.parseInt(position)).get("minHours"));
        tvNightCharge.setText(detailList.get(Integer.parseInt(position)).get("nightCharge"));
        tvAllounce.setText(detailList.get(Integer.parseInt(position)).get("driverCharge"));
        tvStateTax.setText(detailList.get(Integer.parseInt(position)).get("stateEntryTax"));

        tv_total.setText(detailList.get(Integer.parseInt(position)).get("t_amount"));
        tv_ExtraHours.setText(detailList.get(Integer.parseInt(position)).get("extraHours"));
        tv_NoOfDays.setText(detailList.get(Integer.parseInt(position)).get("days"));
        // Service tax is shown as a percentage by appending " %" to the raw value.
        tv_serviceTax.setText(detailList.get(Integer.parseInt(position)).get("serviceTax") + " %");
        tv_advance.setText(detailList.get(Integer.parseInt(position)).get("advancePayment"));

        // The amount to pay is computed from the text just written to the views. Both t_amount and
        // advancePayment must be whole-number strings. For example, a total of "2500" and an
        // advance of "500" give 2000, while "2500.50" would make Integer.parseInt throw
        // NumberFormatException.
        int amountToPay = Integer.parseInt(tv_total.getText().toString())
                - Integer.parseInt(tv_advance.getText().toString());

        tv_amountToPay.setText(String.valueOf(amountToPay));
    }

    /**
     * Builds the coordinates URL the same way as the details URL, but with the coordinates script.
     * The request is sent as a POST through Volley.
     */
    private void Hit_Get_Coordinate_Api() {
        url = "http://" + Utils.getServerName(getActivity())
                + "/" + Utils.getIntermediatoryName(getActivity())
                + "/driver-booking-source-destination-cordinates.php?"
                + "pnrno="+ PNR_No
                + "&submit=Submit";
        Log.v("reponse", "" + url);

        //sending request to the server
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The retry policy set below gives a 25-second timeout with zero retries. A slow server
        // therefore causes a single call to the error listener instead of repeated POSTs.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, createJsonObejct(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("reponse", "" + response);
                        parseJson1(response);
                    }
                }, new Response.ErrorListener() {
            // On failure only the loader is dismissed; no toast is shown.
            @Override
            public void onErrorResponse(VolleyError error) {

                loader.cancel();
            }
        });
        //Adding request to the queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(25),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        queue.add(jsonObjReq);
    }

    public JSONObject createJsonObejct(){
        return null;
    }

    /**
     * Expects "pickUpAddress" and "DropOffAddress" at the top level of the response, each holding
     * a "latitude,longitude" string. For example, "12.97,77.59" splits into latitude 12.97 and
     * longitude 77.59. A value with no comma leaves index 1 missing, which throws
     * ArrayIndexOutOfBoundsException; that is caught below and shown as a toast.
     */
    private void parseJson1(JSONObject response) {
        Log.v("response",response.toString());
        try {
            if(response.has("status")){
                res_msg = response.getString("status");

                if(res_msg.equals("true")){

                    HashMap<String,String> map = new HashMap<String,String>();

                    map.put("pickUpAddress",response.getString("pickUpAddress"));
                    map.put("DropOffAddress",response.getString("DropOffAddress"));

                    String [] pickup = map.get("pickUpAddress").split(",");
                    String  [] drop  = map.get("DropOffAddress").split(",");

                    try{

                        // FindRoute reads its endpoints from these static fields, so both are
                        // assigned before the activity is started.
                        FindRoute.source = new LatLng(Double.parseDouble(pickup[0]),Double.parseDouble(pickup[1]));
                        FindRoute.destination = new LatLng(Double.parseDouble(drop[0]),Double.parseDouble(drop[1]));

                        Intent intent = new Intent(getActivity(),FindRoute.class);
                        startActivity(intent);

                    }catch (ArrayIndexOutOfBoundsException err){
                        err.printStackTrace();
                        Toast.makeText(getActivity(),"Location Cannot be shown",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // A status other than "true" means no route can be drawn, so the user is told
                    // and no activity starts.
                    Toast.makeText(getActivity(),"No Coordinates Available.",Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }

        // Runs once the JSON has been handled, on success, on a "false" status and after a caught
        // JSONException alike.
        loader.cancel();
    }

    /**
     * Only rlBack is registered with this listener. The cast means the host activity must be a
     * Container, which is asked to display the screen at index 7.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_back){
            Container activity = (Container) getActivity();
            activity.displayView(7);
        }
    }
}
