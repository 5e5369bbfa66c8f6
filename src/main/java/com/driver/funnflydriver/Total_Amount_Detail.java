/*
 * Shows the end-of-trip fare screen for the booking whose PNR is in the static PNR_No, works out
 * the fare, and submits it after OTP confirmation. onCreateView starts a GET to
 * driver-booking-fare-details.php. parseJson stores the booking in detailList, setValues fills the
 * views, and calculate works out the totals; a shared TextWatcher reruns calculate whenever a
 * watched input changes. Submit posts a "generate" OTP request and opens the OTP popup; its OK
 * posts a "match" request, and a true status opens the payment-mode dialog. That dialog sends
 * every field to driver-lastbooking-data.php, and parseJson1 then moves on to view 11. detailList,
 * position, serviceTax and loader are shared by all these steps.
 */
package com.driver.funnflydriver;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Container: onCreateView, onClick and parseJson1 cast getActivity() to
 * Container, so any other host activity throws ClassCastException.
 */
public class Total_Amount_Detail extends Fragment implements View.OnClickListener {
    private RelativeLayout rlCalculate;
    private RelativeLayout rlBack;
    EditText etAmountTopay, etRemarks, etExtraMin;
    private Button submit;
    private TextView tvFixedFare, tvFixedKm, tvFArePerKm,tvAdvance,tvAmountTopay,
    tvDriverCharge, tvEstimatedKm, tvTotalKm, tvServiceTaxLabel, tvServiceTax, tvTotalAmount,
    tvPerMinCharge,tvNightCharge,tvTotalRunning,tvTotalMinute,tvApproxAmount;

    EditText etStateEntryTax, etDAys, etExtraHours, etParking, etOtherCharges,etStartKm, etEndKm, etTollTAx ;
  private  TextView etExtraKm, etExtraHrCHarge;
    /**
     * Static, so one value is shared by every instance; PNR_No must be set before the view is
     * created, because onCreateView reads it when it builds the fare-details URL.
     */
    public static String PNR_No,otp,action,match,totalamounts,advanceamounts,restamounts;
    /**
     * Index into detailList, kept as a string and parsed on every use; parseJson adds at most one
     * entry, so only "0" finds data and any other value throws IndexOutOfBoundsException.
     */
    public static String position = "0";
    /**
     * Filled only by parseJson with one map of server strings, keyed as in the "data" object;
     * every calculation reads through it, and calculate returns early while it is empty.
     */
    public ArrayList<HashMap<String, String>> detailList = new ArrayList<>();
    String url, res_msg;
    public static String estimate_distance = "";
    /**
     * Label of the payment mode chosen in showFareDialog, with all whitespace removed, sent as the
     * PayMode parameter.
     */
    String checked_value = "";
    /**
     * serviceTax is the GST percentage string from the server, and calculate replaces null with
     * "0"; serviceTaxpercent holds the same value and is parsed as an int in calculate.
     */
    String fixedfare, fixedkm, fareperkm, serviceTax;
    Double fixedamount;
    Preferences pref;
    CustomLoader loader;
    String serviceTaxpercent;
    /**
     * Set by calculate to perMinuteCharge times the extra minutes and sent as totalminuteCharge;
     * it keeps its previous value when the booking's perMinuteCharge is "null" or empty.
     */
    double Extra_min_charges = 0;
     /**
      * Static, and reassigned each time SHOWOTPPOPUP inflates a popup; HIT_GET_OTP_API reads the
      * OTP from it.
      */
     static EditText input_otp;
    int calculatedvalue;
    /**
     * Kept as a field so setValues can detach it from etDAys and attach it again around a
     * programmatic setText.
     */
    TextWatcher textWatcher;

    /**
     * Registered in onCreateView and unregistered in onDestroyView; for an "otp" broadcast whose
     * message holds both markers it only writes a log line and sets no field.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                if (message.contains("HOMECB!") && message.contains("OTP")) {
                    Log.v("BroadcastReceiver", "OTP message received");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = new Preferences(getActivity());
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // The layout is inflated before the receiver is registered and before any findViewById,
        // because every view lookup below goes through rootView.
        View rootView = inflater.inflate(R.layout.end_trip_page, container, false);
        // Each registration here is paired with the unregisterReceiver in onDestroyView, so
        // recreating the view does not stack receivers.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("otp"));

        // Views from the layout
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back);
        rlCalculate = (RelativeLayout) rootView.findViewById(R.id.rl_calculate);
        submit = (Button)rootView.findViewById(R.id.submit);
        tvFixedFare = (TextView) rootView.findViewById(R.id.tvv1);
        tvFixedKm = (TextView) rootView.findViewById(R.id.tvv2);
        tvFArePerKm = (TextView) rootView.findViewById(R.id.tvv3);
        tvDriverCharge = (TextView) rootView.findViewById(R.id.tvv5);
        tvEstimatedKm = (TextView) rootView.findViewById(R.id.tvv10);
        tvTotalKm = (TextView) rootView.findViewById(R.id.tvv13);
        tvServiceTaxLabel = (TextView) rootView.findViewById(R.id.tv17);
        tvServiceTax = (TextView) rootView.findViewById(R.id.tvv17);
        tvTotalAmount = (TextView) rootView.findViewById(R.id.tvv18);
        tvAdvance = (TextView) rootView.findViewById(R.id.tvv19);
        tvPerMinCharge = (TextView) rootView.findViewById(R.id.tvv23);
        tvNightCharge = (TextView) rootView.findViewById(R.id.tvv24);
        tvTotalRunning = (TextView) rootView.findViewById(R.id.tvv26);
        tvTotalMinute= (TextView) rootView.findViewById(R.id.tvv27);
        tvApproxAmount = (TextView) rootView.findViewById(R.id.tvv28);
        tvAmountTopay = (TextView) rootView.findViewById(R.id.tvv20);

        // Editable fields from the layout
        etStateEntryTax = (EditText) rootView.findViewById(R.id.tvv4);
        etDAys = (EditText) rootView.findViewById(R.id.tvv6);
        etExtraHours = (EditText) rootView.findViewById(R.id.tvv7);
        // Looked up as a TextView, so the driver cannot type here; calculate parses its text as
        // the extra-hour charge, and an empty text counts as 0.
        etExtraHrCHarge = (TextView) rootView.findViewById(R.id.tvv8);
        etParking = (EditText) rootView.findViewById(R.id.tvv9);
        etOtherCharges = (EditText) rootView.findViewById(R.id.tvv16);
        etStartKm = (EditText) rootView.findViewById(R.id.tvv11);
        etEndKm = (EditText) rootView.findViewById(R.id.tvv12);
        // A TextView that calculateDistance writes, so it always holds a decimal such as "40.0" or
        // "0.0" once calculate has run.
        etExtraKm = (TextView) rootView.findViewById(R.id.tvv14);
        etTollTAx = (EditText) rootView.findViewById(R.id.tvv15);
        // Same id as tvAmountTopay, so both fields point to one view: the balance written by
        // calculate is what Hit_Post_Detail_Api sends as amountTopay.
        etAmountTopay = (EditText) rootView.findViewById(R.id.tvv20);
        etRemarks = (EditText) rootView.findViewById(R.id.tvv21);
        etExtraMin = (EditText) rootView.findViewById(R.id.tvv25);


        Container activity = (Container) getActivity();
        // The shared header is hidden while this screen is shown; parseJson1 hides it again before
        // it moves on to view 11.
        activity.rlHeader.setVisibility(View.GONE);

        rlBack.setOnClickListener(this);
        rlCalculate.setOnClickListener(this);

        // Reruns calculate after each edit, including every keystroke; edits made before the fare
        // details arrive do nothing, because calculate returns while detailList is empty.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        };

        // Only these six inputs are watched; a change to extra minutes or extra hours counts only
        // at the next recalculation, started by a watched field or the calculate button.
        etStartKm.addTextChangedListener(textWatcher);
        etEndKm.addTextChangedListener(textWatcher);
        etTollTAx.addTextChangedListener(textWatcher);
        etParking.addTextChangedListener(textWatcher);
        etOtherCharges.addTextChangedListener(textWatcher);
        etDAys.addTextChangedListener(textWatcher);


        // The loader is shown non-cancellable before the fare-details request. parseJson, or a
        // failed request, cancels it.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            loader.setCancelable(false);
            Hit_Get_Detail_Api();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // Asks for any missing SMS permissions while the fetch is running; the fragment does not
        // wait for the answer.
        checkAndRequestPermissions();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isNetworkConnectedMainThred(getActivity())){

                    // A total of "0" stops submission; otherwise the OTP popup is opened and, at
                    // the same time, an OTP is requested for the shown total, advance and balance.
                    if(tvTotalAmount.getText().equals("0")){
                        Toast.makeText(getActivity(), "Total Fare cannot be blank.", Toast.LENGTH_SHORT).show();
                    }else {
                        SHOWOTPPOPUP();
                        HIT_GENERATE_OTP_API(PNR_No,tvTotalAmount.getText().toString().trim(),
                                tvAdvance.getText().toString().trim(),tvAmountTopay.getText().toString().trim(),
                                otp,action);
                    }

                }else{
                    if(tvTotalAmount.getText().equals("0")){
                        Toast.makeText(getActivity(), "Total Fare cannot be blank.", Toast.LENGTH_SHORT).show();
                    }else {
                        SHOWOTPPOPUP();
                        HIT_GENERATE_OTP_API(PNR_No,tvTotalAmount.getText().toString().trim(),
                                tvAdvance.getText().toString().trim(),tvAmountTopay.getText().toString().trim(),
                                otp,action);
                    }
                    Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Collects the SMS permissions not yet granted and requests them from the activity with
     * request code 1; returns true only when all three are already granted, and false once a
     * request has been made.
     */
    private boolean checkAndRequestPermissions() {
        int sendSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS);
        int receiveSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        int readSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSmsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);

        }
        if (readSmsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (sendSmsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }

        return true;
    }

    /**
     * Copies the stored booking into the views; parseJson calls it only after an entry was added,
     * since any detailList.get here would throw on an empty list.
     */
    public void setValues() {
        tvFixedFare.setText(detailList.get(Integer.parseInt(position)).get("fixedFare"));
        tvFixedKm.setText(detailList.get(Integer.parseInt(position)).get("minKm"));
        tvFArePerKm.setText(detailList.get(Integer.parseInt(position)).get("farePerKm"));
        tvDriverCharge.setText(detailList.get(Integer.parseInt(position)).get("driverCharge"));
        tvEstimatedKm.setText("");
        tvTotalKm.setText("");
        tvApproxAmount.setText(detailList.get(Integer.parseInt(position)).get("t_amount"));
        tvAdvance.setText(detailList.get(Integer.parseInt(position)).get("advancePayment"));
        tvPerMinCharge.setText(detailList.get(Integer.parseInt(position)).get("perMinuteCharge"));
        // The label suffix becomes part of the view's text, so the nightcharge parameter later
        // sent by Hit_Post_Detail_Api carries that suffix too.
        tvNightCharge.setText(detailList.get(Integer.parseInt(position)).get("nightCharge")+"(*pay to driver) ");

        Double totalRuningCharge = 0.0;
        if (!detailList.get(Integer.parseInt(position)).get("minKm").isEmpty() && !etDAys.getText().toString().isEmpty()) {
            totalRuningCharge = Double.parseDouble(detailList.get(Integer.parseInt(position)).get("minKm")) * Double.parseDouble(etDAys.getText().toString());
        }

        tvEstimatedKm.setText(detailList.get(Integer.parseInt(position)).get("distance"));

        etStateEntryTax.setText(detailList.get(Integer.parseInt(position)).get("stateEntryTax"));
        // The watcher is detached while days is set, because calculate would otherwise run before
        // serviceTax and serviceTaxpercent are assigned below, and Integer.parseInt of a null
        // serviceTaxpercent throws.
        etDAys.removeTextChangedListener(textWatcher);
        etDAys.setText(detailList.get(Integer.parseInt(position)).get("days"));
        etDAys.addTextChangedListener(textWatcher);
        tvTotalMinute.setText(detailList.get(Integer.parseInt(position)).get("travelMinutes"));

        serviceTax = detailList.get(Integer.parseInt(position)).get("serviceTax");
        tvServiceTaxLabel.setText("GST(" + serviceTax + "%)");
        serviceTaxpercent = serviceTax;
        // Runs once after every value above is in place, giving the first totals.
        calculate();

    }

    /**
     * DecimalFormat rounds half-even by default, so 0.125, which a double holds exactly, formats
     * as "0.12"; Locale.US makes the separator '.', so Double.valueOf can parse the text again.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    private void Hit_Get_Detail_Api() {

        // PNR_No is added to the query string unencoded and the request is a plain GET over http.
        url = "http://" + Utils.getServerName(getActivity()) + "/" +
                Utils.getIntermediatoryName(getActivity()) + "/" +
                "driver-booking-fare-details.php"
                + "?pnrno=" + PNR_No
                + "&submit=Submit";

        Log.v("url", url);
        // parseJson handles a success; the error path below only logs and closes the loader,
        // leaving detailList empty.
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
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        loader.cancel();
                    }
                });
    }

    /**
     * The "data" object is read before detailList is cleared, so a response without it throws,
     * shows the error toast and keeps the old list. Once cleared, a missing key in the map throws
     * and leaves the list empty, so setValues does not run. Status is compared as the string
     * "true", which getString also returns for a JSON boolean true.
     */
    private void parseJson(JSONObject response) {

        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                JSONObject jsonObject = response.getJSONObject("data");
                detailList.clear();
                if (res_msg.equals("true")) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("PNR", jsonObject.getString("PNR"));
                    hm.put("travellerName", jsonObject.getString("travellerName"));
                    hm.put("mobile", jsonObject.getString("mobile"));
                    hm.put("email", jsonObject.getString("email"));
                    hm.put("PickupCity", jsonObject.getString("PickupCity"));
                    hm.put("pickUpAddress", jsonObject.getString("pickUpAddress"));
                    hm.put("DropOffAddress", jsonObject.getString("DropOffAddress"));
                    hm.put("distance", jsonObject.getString("distance"));
                    hm.put("pickUpDate", jsonObject.getString("pickUpDate"));
                    hm.put("pickUpTime", jsonObject.getString("pickUpTime"));
                    hm.put("noOfPassenger", jsonObject.getString("noOfPassenger"));
                    hm.put("tripType", jsonObject.getString("tripType"));
                    hm.put("mode", jsonObject.getString("mode"));
                    hm.put("advancePayment", jsonObject.getString("advancePayment"));
                    hm.put("t_amount", jsonObject.getString("t_amount"));
                    hm.put("drivername", jsonObject.getString("drivername"));
                    hm.put("DriverMobile", jsonObject.getString("DriverMobile"));
                    hm.put("VehicleNo", jsonObject.getString("VehicleNo"));
                    hm.put("vehicle", jsonObject.getString("vehicle"));
                    hm.put("identityType", jsonObject.getString("identityType"));
                    hm.put("identity", jsonObject.getString("identity"));

                    hm.put("fixedFare", jsonObject.getString("fixedFare"));
                    hm.put("minKm", jsonObject.getString("minKm"));
                    hm.put("driverCharge", jsonObject.getString("driverCharge"));
                    hm.put("farePerKm", jsonObject.getString("farePerKm"));
                    hm.put("stateEntryTax", jsonObject.getString("stateEntryTax"));
                    hm.put("days", jsonObject.getString("days"));

                    hm.put("nightCharge", jsonObject.getString("nightCharge"));
                    hm.put("minHours", jsonObject.getString("minHours"));

                    hm.put("perHourCharge", jsonObject.getString("perHourCharge"));
                    hm.put("serviceTax", jsonObject.getString("serviceTax"));
                    hm.put("travelMinutes", jsonObject.getString("travelMinutes"));
                    hm.put("waitingTime", jsonObject.getString("waitingTime"));
                    hm.put("waitingTimeCharge", jsonObject.getString("waitingTimeCharge"));
                    hm.put("perMinuteCharge", jsonObject.getString("perMinuteCharge"));
                    hm.put("via", jsonObject.getString("via"));
                    detailList.add(hm);
                } else {
                    // A non-true status leaves detailList empty, so no values are shown and
                    // calculate keeps returning early.
                    Toast.makeText(getActivity(), "No Coordinates Available.", Toast.LENGTH_LONG).show();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs only when the response held the booking's details.
        if (!detailList.isEmpty()) {
            setValues();
        }
        // Reached on success, on a false status and after a JSONException, so the loader shown in
        // onCreateView is always closed once a response is handled.
        loader.cancel();


    }

    /**
     * Recomputes every derived fare field from the server entry at index position plus the
     * editable fields. It does nothing until detailList holds that entry, and needs
     * serviceTaxpercent to be set before it runs.
     */
    public void calculate() {
        // nothing to work out before the booking's details have come
        if (detailList.isEmpty()) {
            return;
        }
        Double totalAmount = 0.0;

        String days = etDAys.getText().toString().trim();

        // An empty days field counts as 1 day, and a non-integer such as "2.5" makes
        // Integer.parseInt throw.
        int d = 1, day;

        if (days.isEmpty() || days.equals("")) {
            d = 1;
        } else {
            d = Integer.parseInt(days);
        }

        // Never charge for fewer days than the booking's fixed days
        int FixedDay = Integer.parseInt(detailList.get(Integer.parseInt(position)).get("days"));
        // With days "3" and a fixed "2", day is 3; an empty field gives d = 1, so day becomes the
        // fixed 2.
        if (d > FixedDay) {
            day = d;
        } else {
            day = FixedDay;
        }

        // Empty totals are seeded with "0", so the submit button's "0" check also catches a total
        // that calculate cleared but could not work out again.
        if(tvTotalAmount.getText().toString().trim().isEmpty()){
            tvTotalAmount.setText("0");
        }
        if(tvAmountTopay.getText().toString().trim().isEmpty()){
            tvAmountTopay.setText("0");
        }
        // Must run before the next step: calculateDistance writes etExtraKm, which the extra-km
        // charge below reads.
        String TOTALkm = calculateDistance();
        tvTotalKm.setText(TOTALkm);

        // With 40.0 extra km and farePerKm "12", the extra-km charge is 480.0; an empty or
        // non-numeric text in either view makes the BigDecimal constructor throw.
        BigDecimal extra_km_charge = (new BigDecimal(etExtraKm.getText().toString().trim())).multiply(
                new BigDecimal(tvFArePerKm.getText().toString().trim())
        );

        String other_charge = etOtherCharges.getText().toString().trim();
        BigDecimal other_chrg;
        if (other_charge.equals("")) {
            other_chrg = new BigDecimal("0.0");
        } else {
            other_chrg = new BigDecimal(other_charge);
        }

        String parking = etParking.getText().toString().trim();
        BigDecimal parkingtotal;
        if (parking.equals("")) {
            parkingtotal = new BigDecimal("0.0");
        } else {
            parkingtotal = new BigDecimal(parking);
        }

        // Extra km, parking and other charges are summed; with 480.0, 100 and nothing,
        // extra_charges is 580.0.
        BigDecimal extra_charges = (extra_km_charge.add(parkingtotal)).add(other_chrg);

        if (serviceTax == null) {
            serviceTax = "0";
        }
        BigDecimal services_Tax = new BigDecimal(serviceTax);
        // Division by 100 always terminates, so divide without a scale cannot throw; at 5 percent,
        // 580.0 gives 29.0, which is only shown in tvServiceTax and not added to the total.
        BigDecimal service_tax_price = (extra_charges.multiply(services_Tax)).divide(new BigDecimal("100"));

        tvServiceTax.setText("" + service_tax_price);


        Double toll_tax = 0.0, toll_and_extra_hr = 0.0;

        // Toll and extra-hour charge are parsed as doubles, with an empty text counting as 0.
        toll_tax = etTollTAx.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(etTollTAx.getText().toString());
        Double extra_hr = etExtraHrCHarge.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(etExtraHrCHarge.getText().toString());
        toll_and_extra_hr = toll_tax + extra_hr;

        // org.json's getString returns the text "null" for a JSON null, so that text and an empty
        // string both skip the per-minute charge.
        if (detailList.get(Integer.parseInt(position)).get("perMinuteCharge").equals("null") || detailList.get(Integer.parseInt(position)).get("perMinuteCharge").equals("")) {

        } else {
            // An empty extra-minutes field counts as 0 minutes.
            Extra_min_charges = Double.parseDouble(detailList.get(Integer.parseInt(position)).get("perMinuteCharge")) * (etExtraMin.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(etExtraMin.getText().toString()));
        }


        // The minimum km grows with the days charged: minKm "250" with day 2 gives 500.
        BigDecimal minkmcharge = new BigDecimal(detailList.get(Integer.parseInt(position)).get("minKm"))
                .multiply(new BigDecimal(day));
        BigDecimal totalkm = (new BigDecimal(detailList.get(Integer.parseInt(position)).get("distance")));
        BigDecimal Drivercharge = new BigDecimal(detailList.get(Integer.parseInt(position)).get("driverCharge"));

        // Night Charge
        BigDecimal NightCharge;
        if (detailList.get(Integer.parseInt(position)).get("nightCharge").isEmpty()) {
            NightCharge = new BigDecimal("0");
        } else {
            NightCharge = new BigDecimal(detailList.get(Integer.parseInt(position)).get("nightCharge"));
        }


        // distance 600 is more than 500, so the first branch prices the trip from the server's
        // t_amount; a distance of 500 or less uses the fixed-fare branch.
        if (totalkm.compareTo(minkmcharge) > 0) {
            // Trip exceeds the minimum km: quoted amount plus taxed driver charge for the extra days
            BigDecimal Driver_amt = Drivercharge.multiply(new BigDecimal(day - FixedDay));
            BigDecimal servicetax = new BigDecimal(serviceTax);
            BigDecimal amt_with_tax = (Driver_amt).multiply(servicetax).divide(new BigDecimal("100"));
            // t_amount must parse as a double.
            totalAmount = Double.parseDouble(detailList.get(Integer.parseInt(position)).get("t_amount")) + toll_and_extra_hr + Double.parseDouble(amt_with_tax.toString());


        } else {
            // Fixed fare plus driver and night charges for all days, with tax
            BigDecimal Driver_amt = (Drivercharge.multiply(new BigDecimal(day)).add(NightCharge.multiply(new BigDecimal(day - 1))));
            BigDecimal FixedFare = new BigDecimal(detailList.get(Integer.parseInt(position)).get("fixedFare"));
            // With fixedFare 2000, the 800 above and tax 5, the tax is 2800 * 5 / 100 = 140, so
            // totalAmount is 2940 plus toll_and_extra_hr.
            BigDecimal amt_with_tax = (FixedFare.add(Driver_amt)).multiply(new BigDecimal(serviceTax)).divide(new BigDecimal("100"));
            totalAmount = Double.parseDouble(FixedFare.add(Driver_amt).add(amt_with_tax).toString()) + toll_and_extra_hr;

        }

        // A second tax is applied to totalAmount at serviceTaxpercent, parsed as an int, so a
        // percentage like "2.5" throws; 2940 at 5 gives 147.0.
        Double servicetaxcharge = Double.parseDouble(String.valueOf(totalAmount * Integer.parseInt(serviceTaxpercent) / 100.0));

        // 2940 + 147.0 + 580.0 gives a Grand_total of 3667.0.
        Double Grand_total = totalAmount + servicetaxcharge + Double.parseDouble(extra_charges.toString());

        // Rounds to at most two decimals and drops trailing zeros, so 12.3456 becomes 12.35 and
        // 12.50 becomes 12.5, with a '.' decimal separator whatever the device's locale.
        Double grandtotalamount = roundTwoDecimals(Grand_total);

        tvTotalAmount.setText(String.valueOf(grandtotalamount));

        // The advance is parsed as an int, so text such as "500.00" throws; 3667.0 less an advance
        // of 1000 gives 2667.0.
        Double amountTopay = grandtotalamount - Integer.parseInt(tvAdvance.getText().toString());
        tvAmountTopay.setText(String.valueOf(amountTopay));

    }

    /**
     * Returns end minus start reading as text when both are filled and end is higher, otherwise ""
     * with total at 0. It also writes the extra km, total less the larger of minKm and distance,
     * clamped at zero. Start 1000 and end 1640 give "640"; with minKm 250 and distance 600 the
     * extra is 40.0. Here minKm is not multiplied by the days.
     */
    public String calculateDistance() {
        String totalKm = "";
        int total = 0;
        if (!etStartKm.getText().toString().isEmpty() && !etEndKm.getText().toString().isEmpty()) {
            if (Integer.parseInt(etStartKm.getText().toString()) < Integer.parseInt(etEndKm.getText().toString())) {
                total = Integer.parseInt(etEndKm.getText().toString()) - Integer.parseInt(etStartKm.getText().toString());
                totalKm = String.valueOf(total);
            }

        }
        Double extra_km = 0.0;

        Double defaultKm = (Double.parseDouble(detailList.get(Integer.parseInt(position)).get("minKm")) > Double.parseDouble(detailList.get(Integer.parseInt(position)).get("distance")))
                ? Double.parseDouble(detailList.get(Integer.parseInt(position)).get("minKm"))
                : Double.parseDouble(detailList.get(Integer.parseInt(position)).get("distance"));

        extra_km = total - defaultKm ;

        // Without valid odometer readings total is 0, so the result is negative and the extra km
        // shows as 0.0.
        if (extra_km < 0) {
            etExtraKm.setText(String.valueOf(0.0));
        } else {
            etExtraKm.setText(String.valueOf(extra_km));

        }
        return totalKm;
    }

    /**
     * Non-cancellable payment-mode dialog; its OK closes it and, when online, shows the loader and
     * sends the final fare.
     */
    public void showFareDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fare_dialog);

        final TextView tv1 = (TextView) dialog.findViewById(R.id.tv1);

        Button okbtn = (Button) dialog.findViewById(R.id.cancelb);

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // A radio button must be checked: with none, the id is -1, findViewById returns
                // null and reading its text throws.
                int selectedId = ((RadioGroup) dialog.findViewById(R.id.radiogroup)).getCheckedRadioButtonId();
                //find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);
                checked_value = radioButton.getText().toString().replaceAll("\\s+", "");

                // Offline, the dialog is already gone and nothing is sent, so the driver has to
                // submit again.
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Post_Detail_Api();
                }

            }
        });
        dialog.show();

        Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);

        // if decline button is clicked, close the custom dialog
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the back and recalculate rows; the submit button has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                Container activity = (Container) getActivity();
                // Moves the host activity to its view 7.
                activity.displayView(7);
                break;
            case R.id.rl_calculate:
                // Clearing other charges fires the watcher, so calculate runs once here; the total
                // views are then emptied and calculate runs again, seeding them with "0" before it
                // writes the new totals.
                etOtherCharges.setText("");
                tvTotalAmount.setText("");
                tvAmountTopay.setText("");
                calculate();
                break;
            default:
                break;
        }
    }

    /**
     * Sends every shown value as unencoded query parameters of a GET request, read from the views
     * at call time, so calculate should have run first; waiting time, bank name and transaction id
     * are sent empty.
     */
    private void Hit_Post_Detail_Api() {
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-lastbooking-data.php" + "?pnrno=" + PNR_No +
                "&fixedfare=" + tvFixedFare.getText().toString().trim() +
                "&fixedkm=" + tvFixedKm.getText().toString().trim() +
                "&fareperkm=" + tvFArePerKm.getText().toString().trim() +
                "&statetax=" + etStateEntryTax.getText().toString().trim() +
                "&drivercharge=" + tvDriverCharge.getText().toString().trim() +
                "&nightcharge=" + tvNightCharge.getText().toString().trim() +
                "&days=" + etDAys.getText().toString().trim() +
                "&extrahour=" + etExtraHours.getText().toString().trim() +
                "&extrahourcharge=" + etExtraHrCHarge.getText().toString().trim() +
                "&parking=" + etParking.getText().toString().trim() +
                "&estimatekm=" + tvEstimatedKm.getText().toString().trim() +
                "&startkm=" + etStartKm.getText().toString().trim() +
                "&endkm=" + etEndKm.getText().toString().trim() +
                "&totalkm=" + tvTotalKm.getText().toString().trim() +
                "&extrakm=" + etExtraKm.getText().toString().trim() +
                "&tolltax=" + etTollTAx.getText().toString().trim() +
                "&othercharge=" + etOtherCharges.getText().toString().trim() +
                "&totalminute=" + tvTotalMinute.getText().toString().trim() +
                "&perMinCharge=" + tvPerMinCharge.getText().toString().trim() +
                "&totalminuteCharge=" + String.valueOf(Extra_min_charges) +
                "&wttime=" + "" +
                "&wtcharge=" + "" +
                "&servicetax=" + tvServiceTax.getText().toString().trim() +
                "&totalAmount=" + tvTotalAmount.getText().toString().trim() +
                "&amountTopay=" + etAmountTopay.getText().toString().trim() +
                "&advanceAmount=" + tvAdvance.getText().toString().trim() +
                "&bankName=" + "" +
                "&PayMode=" + checked_value +
                "&transactionId=" + "" +
                "&submit=Submit";

        Log.v("url", url);
        // parseJson1 handles the reply; an error closes the loader and shows the error detail in a
        // toast.
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson1(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(getActivity(), "Error: " + anError.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Requires both "message" and "status" keys; a true status sets FeedbackSystem.PNR_No, clears
     * start_btn_status in preferences and moves the activity to view 11, while any other outcome
     * shows a toast and stays here.
     */
    private void parseJson1(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("status")) {
                res_msg = response.getString("message");
                String status = response.getString("status");
                if (status.equals("true")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    FeedbackSystem.PNR_No = PNR_No;
                    pref.set("start_btn_status", "");
                    pref.commit();
                    Container activity = (Container) getActivity();
                    activity.rlHeader.setVisibility(View.GONE);
                    activity.displayView(11);
                } else {
                    loader.dismiss();
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }
            } else {
                loader.dismiss();
                Toast.makeText(getActivity(), "Problem Submitting Amount", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }


        // Reached on every path, including after a JSONException, so the loader from
        // showFareDialog is closed in all cases.
        loader.cancel();
    }

    /**
     * Non-cancellable OTP entry dialog; its OK closes it, starts the "match" request and shows the
     * loader, which that request's callbacks dismiss.
     */
    private void SHOWOTPPOPUP() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.otp_popup);

       input_otp = (EditText)dialog.findViewById(R.id.input_otp);

        Button okbtn = (Button) dialog.findViewById(R.id.cancelb);

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                HIT_GET_OTP_API(PNR_No,tvTotalAmount.getText().toString().trim(),
                        tvAdvance.getText().toString().trim(),tvAmountTopay.getText().toString().trim(),
                        input_otp.getText().toString().trim(),action);
                // The request is queued before the loader is shown, but its callbacks arrive
                // asynchronously, so the dismiss in them comes after this show.
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                }


            }
        });
        Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);

        // if decline button is clicked, close the custom dialog
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Posts {"cab": {...}} to driver-fare-submit-otp.php with action "match"; the PNR and OTP are
     * read from PNR_No and input_otp, and the amount fields go out empty.
     */
    private void HIT_GET_OTP_API(final String msg, final String tamount, final String advance, final String rest, final String otp, final String act) {

        Log.v("key","msg"+msg+"tamount"+tamount+"advance"+advance+"rest"+rest+"act"+act);
        // A separate progress dialog covers only this request, next to the shared loader.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading...");
        progressDialog.show();
        JSONObject data = new JSONObject();
        JSONObject cab = new JSONObject();
        try {
            cab.put("pnrnumber", PNR_No);
            cab.put("totalamount", "");
            cab.put("advanceamount", "");
            cab.put("restamount", "");
            cab.put("otp", input_otp.getText().toString().trim());
            cab.put("action","match");
            data.put("cab",cab);
        } catch (JSONException e) {
        }

        // A new request queue is made for each call.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-fare-submit-otp.php", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    Log.v("qqq","Re "+response);

                    // org.json's getBoolean also accepts the strings "true" and "false"; a missing
                    // status throws, which is only printed, so the loader stays on screen.
                    if(response.getBoolean("status")){
                        // the payment dialog shows the loader again when it is submitted
                        loader.dismiss();
                        // Only a matched OTP opens the payment-mode dialog, so the final fare is
                        // sent only after confirmation.
                        showFareDialog();
                    }else{
                        progressDialog.dismiss();
                        loader.dismiss();
                        Toast.makeText(getActivity(), ""+response.getString("status"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                loader.dismiss();
                Toast.makeText(getActivity(), "No Internet Connection Found", Toast.LENGTH_SHORT).show();
            }
        });

        // A 50-second timeout with zero retries, so the POST is sent once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);

    }


    /**
     * Posts the current total, advance and balance with action "generate" and an empty OTP to the
     * same endpoint; the OTP popup is already open, so a true status needs no further step here.
     */
    private void HIT_GENERATE_OTP_API(final String Msg, final String totalamount, final String advance, final String rest, final String otp, final String action) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading...");
        progressDialog.show();
        JSONObject data = new JSONObject();
        JSONObject cab = new JSONObject();
        try {
            cab.put("pnrnumber", PNR_No);
            cab.put("totalamount", tvTotalAmount.getText().toString().trim());
            cab.put("advanceamount", tvAdvance.getText().toString().trim());
            cab.put("restamount", tvAmountTopay.getText().toString().trim());
            cab.put("otp", "");
            cab.put("action","generate");
            data.put("cab",cab);
            Log.v("request",data.toString());
        } catch (JSONException e) {
        }

        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-fare-submit-otp.php", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    Log.v("qqq","Re "+response);

                    if(response.getBoolean("status")){
                    }else{
                        progressDialog.dismiss();
                        // A false status is shown as the text "false"; the popup stays open, so
                        // the driver can still enter an OTP.
                        Toast.makeText(getActivity(), ""+response.getString("status"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "No Internet Connection Found", Toast.LENGTH_SHORT).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }


}
