/*
 * Fragment that shows the fare breakdown of one booking, chosen by the static PNR_No, and opens a
 * route screen for it. On creation it hides the host Container's header. If the network is up, it
 * shows a blocking loader and posts to the fare-details endpoint. parseJson stores the returned
 * booking in the static detailList, and setValues copies that entry into the text views. Tapping
 * the route area posts to the coordinates endpoint; parseJson1 splits the reply into pickup and
 * drop LatLng values, puts them in FindRoute's static fields, then starts that activity. The back
 * area asks the host for view 3 and restores the header.
 */
package com.driver.funnflydriver.LaterBooking;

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

import org.json.JSONException;
import org.json.JSONObject;

public class LaterBookingDetailPage extends Fragment implements View.OnClickListener {

    /**
     * Static, so it must hold the booking number before the view is created; both request URLs
     * append it as the pnrno query parameter.
     */
    public static String PNR_No;
    private RelativeLayout rlFindRoute, rlBack;
    private TextView tvPnr, tvName, tvPhone, tvEmail, tvPassenger, tvPickup, tvDrop, tvDate, tvDAys, tvFarepkm, tvMinkm, tvMinHr, tvNightCharge, tvAllounce, tvStateTax, tv_ExtraHours, tv_NoOfDays, tv_serviceTax,
            tv_total, tv_advance, tv_amountToPay;
    Preferences pref;
    CustomLoader loader;
    /**
     * setValues parses this string as an index into detailList. parseJson leaves at most one entry
     * there, so only "0" addresses a stored booking.
     */
    public static String position = "0";
    String url, res_msg;
    public static String cancel_reason = "", cancel_date = "";
    /**
     * Static and shared by every instance of this fragment; each fare response that has a status
     * key replaces its contents.
     */
    public static ArrayList<HashMap<String, String>> detailList = new ArrayList<HashMap<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.booking_detail_page, container, false);

        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());

        tvPickup = (TextView) view.findViewById(R.id.tv_pickup);
        tvDrop = (TextView) view.findViewById(R.id.tv_drop);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDAys = (TextView) view.findViewById(R.id.tv_days);
        tvFarepkm = (TextView) view.findViewById(R.id.tv_fare);
        tvMinkm = (TextView) view.findViewById(R.id.tv_minkm);
        tvMinHr = (TextView) view.findViewById(R.id.tv_minhr);
        tvNightCharge = (TextView) view.findViewById(R.id.tv_nightcharge);
        tvAllounce = (TextView) view.findViewById(R.id.tv_allounce);
        tvStateTax = (TextView) view.findViewById(R.id.tv_statetax);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPassenger = (TextView) view.findViewById(R.id.tv_passenger);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);

        tvPnr = (TextView) view.findViewById(R.id.tv_pnr);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_ExtraHours = (TextView) view.findViewById(R.id.tv_ExtraHours);
        tv_NoOfDays = (TextView) view.findViewById(R.id.tv_NoOfDays);
        tv_serviceTax = (TextView) view.findViewById(R.id.tv_serviceTax);
        tv_amountToPay = (TextView) view.findViewById(R.id.tv_amountToPay);
        tv_advance = (TextView) view.findViewById(R.id.tv_advance);
        rlFindRoute = (RelativeLayout) view.findViewById(R.id.rl_findroute);
        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back);

        // The host activity must be a Container. Its header stays hidden while this page is shown
        // and is made visible again only by the back handler.
        Container c = (Container) getActivity();
        c.rlHeader.setVisibility(View.GONE);
        rlBack.setOnClickListener(this);
        // The loader is made non-cancelable, so the page stays blocked until a response or error
        // handler cancels it.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            loader.setCancelable(false);
            Hit_Get_Detail_Api();
        } else
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        // Coordinates are fetched only when the route area is tapped, not when the page loads.
        rlFindRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Get_Coordinate_Api();
                } else
                    Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }


    private void Hit_Get_Detail_Api() {

        // Parameters travel in the query string; the POST sends a null body from
        // createJsonObejct1.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-booking-fare-details.php?pnrno=" + PNR_No + "&submit=Submit";
        Log.v("reponse", "" + url);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, createJsonObejct1(),
                new Response.Listener<JSONObject>() {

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
        // Uses a 25-second timeout and zero retries, so each tap or page load makes a single
        // attempt; on failure the error listener only hides the loader.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    // The request carries no body; parameters travel in the URL.
    public JSONObject createJsonObejct1() {
        return null;
    }

    /**
     * Needs both a status key and a data object. data is read before status is compared, so a
     * reply that has status but no data object goes to the JSONException branch and leaves
     * detailList empty.
     */
    private void parseJson(JSONObject response) {

        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                // Clearing first keeps a booking from an earlier response from being shown for the
                // new PNR.
                detailList.clear();
                JSONObject obj = response.getJSONObject("data");
                if (res_msg.equals("true")) {
                    // Each field is copied as a string. If any key is missing, getString throws
                    // before the map is added, so detailList stays empty and setValues is skipped.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("PNR", obj.getString("PNR"));
                    map.put("travellerName", obj.getString("travellerName"));
                    map.put("mobile", obj.getString("mobile"));
                    map.put("email", obj.getString("email"));
                    map.put("PickupCity", obj.getString("PickupCity"));
                    map.put("pickUpAddress", obj.getString("pickUpAddress"));
                    map.put("DropOffAddress", obj.getString("DropOffAddress"));
                    map.put("distance", obj.getString("distance"));
                    map.put("pickUpDate", obj.getString("pickUpDate"));
                    map.put("pickUpTime", obj.getString("pickUpTime"));
                    map.put("noOfPassenger", obj.getString("noOfPassenger"));
                    map.put("tripType", obj.getString("tripType"));
                    map.put("mode", obj.getString("mode"));
                    map.put("advancePayment", obj.getString("advancePayment"));
                    map.put("t_amount", obj.getString("t_amount"));
                    map.put("drivername", obj.getString("drivername"));
                    map.put("DriverMobile", obj.getString("DriverMobile"));
                    map.put("VehicleNo", obj.getString("VehicleNo"));
                    map.put("vehicle", obj.getString("vehicle"));
                    map.put("identityType", obj.getString("identityType"));
                    map.put("identity", obj.getString("identity"));
                    map.put("fixedFare", obj.getString("fixedFare"));
                    map.put("minKm", obj.getString("minKm"));
                    map.put("driverCharge", obj.getString("driverCharge"));
                    map.put("farePerKm", obj.getString("farePerKm"));
                    map.put("stateEntryTax", obj.getString("stateEntryTax"));
                    map.put("days", obj.getString("days"));
                    map.put("nightCharge", obj.getString("nightCharge"));
                    map.put("minHours", obj.getString("minHours"));
                    map.put("perHourCharge", obj.getString("perHourCharge"));
                    map.put("serviceTax", obj.getString("serviceTax"));
                    map.put("travelMinutes", obj.getString("travelMinutes"));
                    map.put("waitingTime", obj.getString("waitingTime"));
                    map.put("waitingTimeCharge", obj.getString("waitingTimeCharge"));
                    map.put("perMinuteCharge", obj.getString("perMinuteCharge"));
                    map.put("via", obj.getString("via"));
                    map.put("extraHours", obj.getString("extraHours"));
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
        // Runs after either the parsed or the exception path, releasing the blocking loader.
        loader.cancel();
    }

    private void setValues() {

        // pickUpTime is parsed with the pattern HH:mm:ss and later printed with h:mma in lower
        // case.
        String pickupTimeS = detailList.get(Integer.parseInt(position)).get("pickUpTime");
        DateFormat formatte = new SimpleDateFormat("HH:mm:ss");

        Date dateS = null;
        try {
            dateS = formatte.parse(pickupTimeS);
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        DateFormat format = new SimpleDateFormat("h:mma");

        String tripType = "";

        // Uses the same code-to-label mapping as the list adapter, e.g. "1" becomes "Transfer".
        if (detailList.get(Integer.parseInt(position)).get("tripType").equals("1")) {
            tripType = "Transfer";
        } else if (detailList.get(Integer.parseInt(position)).get("tripType").equals("2")) {
            tripType = "Local";
        } else if (detailList.get(Integer.parseInt(position)).get("tripType").equals("3")) {
            tripType = "Outstation";
        } else if (detailList.get(Integer.parseInt(position)).get("tripType").equals("4")) {
            tripType = "One way";
        } else {
            tripType = "";
        }
        tvPnr.setText(detailList.get(Integer.parseInt(position)).get("PNR"));
        tvName.setText(detailList.get(Integer.parseInt(position)).get("travellerName"));
        tvName.setText(detailList.get(Integer.parseInt(position)).get("travellerName"));

        tvPhone.setText(detailList.get(Integer.parseInt(position)).get("mobile"));
        tvEmail.setText(detailList.get(Integer.parseInt(position)).get("email"));
        tvPassenger.setText(detailList.get(Integer.parseInt(position)).get("noOfPassenger"));
        tvPickup.setText(detailList.get(Integer.parseInt(position)).get("pickUpAddress"));
        tvDrop.setText(detailList.get(Integer.parseInt(position)).get("DropOffAddress"));
        // Example: pickUpTime "14:05:00" formats as "2:05PM" and is shown as "2:05pm" after the
        // date and two spaces.
        tvDate.setText(detailList.get(Integer.parseInt(position)).get("pickUpDate") + "  " + format.format(dateS).toLowerCase());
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
        // The service tax value is shown with a percent suffix, e.g. "5" becomes "5 %".
        tv_serviceTax.setText(detailList.get(Integer.parseInt(position)).get("serviceTax") + " %");
        tv_advance.setText(detailList.get(Integer.parseInt(position)).get("advancePayment"));
        // The amount to pay is derived from the text just set: total minus advance. For example,
        // t_amount "1500" and advancePayment "500" give 1000. Both values must be plain integer
        // strings for parseInt.
        int amountToPay = Integer.parseInt(tv_total.getText().toString())-Integer.parseInt(tv_advance.getText().toString());
        tv_amountToPay.setText(String.valueOf(amountToPay));


    }

    private void Hit_Get_Coordinate_Api() {

        // Same request shape as the fare-details call, but aimed at the coordinates endpoint for
        // this PNR.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-booking-source-destination-cordinates.php?pnrno=" + PNR_No + "&submit=Submit";
        Log.v("reponse", "" + url);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, createJsonObejct(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("reponse", "" + response);
                        parseJson1(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                loader.cancel();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    // The request carries no body; parameters travel in the URL.
    public JSONObject createJsonObejct() {
        return null;
    }

    /**
     * Unlike parseJson, this reads pickUpAddress and DropOffAddress at the top level of the reply,
     * not under a data object.
     */
    private void parseJson1(JSONObject response) {

        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                if (res_msg.equals("true")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pickUpAddress", response.getString("pickUpAddress"));
                    map.put("DropOffAddress", response.getString("DropOffAddress"));
                    // Addresses arrive as "lat,lng" pairs
                    String[] sourceList = map.get("pickUpAddress").split(",");
                    // Example: "28.61,77.20" splits into "28.61" and "77.20". A value with no
                    // comma yields one element, so reading index 1 lands in the
                    // ArrayIndexOutOfBoundsException branch.
                    String[] destinationList = map.get("DropOffAddress").split(",");
                    try {
                        // FindRoute's static source and destination are set before startActivity,
                        // because the route activity receives the points only through these
                        // fields.
                        FindRoute.source = new LatLng(Double.parseDouble(sourceList[0]), Double.parseDouble(sourceList[1]));
                        FindRoute.destination = new LatLng(Double.parseDouble(destinationList[0]), Double.parseDouble(destinationList[1]));
                        Intent findRoute = new Intent(getActivity(), FindRoute.class);
                        startActivity(findRoute);
                    } catch (ArrayIndexOutOfBoundsException a) {
                        a.printStackTrace();
                        // A malformed coordinate pair shows this message instead of opening the
                        // route screen.
                        Toast.makeText(getActivity(), "Location Cannot be shown", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "No Coordinates Available.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Cancels the loader after any parsed or JSONException outcome, including when the route
        // activity has been started.
        loader.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                ((Container) getActivity()).displayView(3);
                Container c = (Container) getActivity();
                c.rlHeader.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
