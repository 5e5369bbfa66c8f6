/*
 * Looks up a booking's fare details by PNR, shows them in a form, and passes the figures on to an
 * OTP screen. Tapping the fetch button sends a GET request, and the JSON reply is parsed into one
 * map held in the static Current_Booking_Detail_List. setValues copies fields from that map into
 * the views and derives the running kilometres from the static estimate_distance and the agreed
 * kilometres. Submitting copies the PNR into CurrentBookingDetailPage, sends every shown value as
 * string extras to OTPdriverEndTrip, and finishes. A loader dialog covers the screen while the
 * request runs.
 */
package com.driver.funnflydriver;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.CurrentBooking.CurrentBookingDetailPage;
import com.driver.funnflydriver.CurrentBooking.OTPdriverEndTrip;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EndTrip extends AppCompatActivity implements View.OnClickListener {
    EditText edt_pnr,state_entry_tx_et, days_et,extra_hours_et, extra_hours_charge_et, parking_et, start_km_et, end_km_et, extra_km_et, toll_tax_et, remarks_et,extra_min_et ;
    TextView fixed_fare_tv, fixed_km_tv, fare_per_km_tv, driver_charge_tv, estimated_km_tv , per_min_charges_tv, night_charges_tv, service_tax_tv, total_amount_tv, advance_tv,approx_amount_tv, amount_to_pay_tv;
    Button btnGetPnr;
    private RelativeLayout rlBack;
    /**
     * Index into Current_Booking_Detail_List used by setValues; it goes through Integer.parseInt
     * on every read, so it must stay a decimal integer string.
     */
    public static String position = "0";
    String pnrNo;
    Typeface tf;
    CustomLoader loader;
    TextView total_km_tv,other_taxes_tv,total_minutes_tv,total_running_tv;
    /**
     * estimate_distance is parsed as a double in setValues, so it must hold a numeric string.
     */
    public static String estimate_distance = "0",PNR_No;
    RelativeLayout submit;

    /**
     * Static and shared; parseJson1 clears it and adds at most one map per reply, with keys
     * matching the JSON data field names.
     */
    public static ArrayList<HashMap<String, String>> Current_Booking_Detail_List = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_amount_detail);
        // This constructor is the one that sets the custom_dialog layout; the translucent
        // fullscreen theme lets the dialog cover the whole screen.
        loader= new CustomLoader(EndTrip.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        edt_pnr = (EditText) findViewById(R.id.edt_pnr);

        // The layout ids are numbered tvvN rather than named, so these assignments are the only
        // record of which view shows which fare field.
        fixed_fare_tv = (TextView) findViewById(R.id.tvv1);
        fixed_km_tv = (TextView) findViewById(R.id.tvv2);
        fare_per_km_tv = (TextView) findViewById(R.id.tvv3);
        driver_charge_tv = (TextView) findViewById(R.id.tvv5);
        estimated_km_tv = (TextView) findViewById(R.id.tvv10);
        total_km_tv = (TextView) findViewById(R.id.tvv13);
        other_taxes_tv = (TextView) findViewById(R.id.tvv16);
        service_tax_tv = (TextView) findViewById(R.id.tvv17);
        total_amount_tv = (TextView) findViewById(R.id.tvv18);
        advance_tv = (TextView) findViewById(R.id.tvv19);
        per_min_charges_tv = (TextView) findViewById(R.id.tvv23);
        night_charges_tv = (TextView) findViewById(R.id.tvv24);
        total_running_tv = (TextView) findViewById(R.id.tvv26);
        total_minutes_tv = (TextView) findViewById(R.id.tvv27);
        approx_amount_tv = (TextView) findViewById(R.id.tvv28);


        state_entry_tx_et = (EditText) findViewById(R.id.tvv4);
        days_et = (EditText) findViewById(R.id.tvv6);
        extra_hours_et= (EditText) findViewById(R.id.tvv7);
        extra_hours_charge_et = (EditText) findViewById(R.id.tvv8);
        parking_et = (EditText) findViewById(R.id.tvv9);
        start_km_et = (EditText) findViewById(R.id.tvv11);
        end_km_et= (EditText) findViewById(R.id.tvv12);
        extra_km_et = (EditText) findViewById(R.id.tvv14);
        toll_tax_et = (EditText) findViewById(R.id.tvv15);
        amount_to_pay_tv = (EditText) findViewById(R.id.tvv20);

        remarks_et = (EditText) findViewById(R.id.tvv21);

        extra_min_et = (EditText) findViewById(R.id.tvv25);

        btnGetPnr = (Button) findViewById(R.id.btnGetPnr);
        rlBack = (RelativeLayout)findViewById(R.id.rl_back);

        submit = (RelativeLayout) findViewById(R.id.rl22);

        btnGetPnr.setOnClickListener(this);
        rlBack.setOnClickListener(this);

        submit.setOnClickListener(this);

        // Font loaded from the app's assets and applied in setValues to the money views.
        tf= Typeface.createFromAsset(getAssets(),"font/Rupee_Foradian.ttf");
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnGetPnr :
                // A blank or whitespace-only PNR is refused with a toast; only a non-empty trimmed
                // value triggers the request.
                pnrNo = edt_pnr.getText().toString().trim();
                if (pnrNo.equals("")){
                    Toast.makeText(EndTrip.this,"Enter PNR Number",Toast.LENGTH_SHORT).show();
                }else {
                    getPnr();
                }


                break;
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl22:
                // The PNR is read again from the input, so a value edited after fetching is the
                // one passed on; it is stored in a static field of CurrentBookingDetailPage.
                CurrentBookingDetailPage.PNR_No = edt_pnr.getText().toString().trim();
                // Each extra is the current text of its view, so fields a lookup never filled are
                // sent with whatever text they already hold, often empty.
                Intent i = new Intent(EndTrip.this, OTPdriverEndTrip.class);
                i.putExtra("fixedfare", fixed_fare_tv.getText().toString());
                i.putExtra("fixedkm", fixed_km_tv.getText().toString());
                i.putExtra("fareperkm", fare_per_km_tv.getText().toString());
                i.putExtra("statetax", state_entry_tx_et.getText().toString());
                i.putExtra("drivercharge", driver_charge_tv.getText().toString());
                i.putExtra("nightcharge", night_charges_tv.getText().toString());
                i.putExtra("days", days_et.getText().toString());
                i.putExtra("extrahour", extra_hours_et.getText().toString());
                i.putExtra("extrahourcharge", extra_hours_charge_et.getText().toString());
                i.putExtra("parking", parking_et.getText().toString());
                i.putExtra("estimatekm", estimated_km_tv.getText().toString());
                i.putExtra("startkm", start_km_et.getText().toString());
                i.putExtra("endkm", end_km_et.getText().toString());
                i.putExtra("totalkm", total_km_tv.getText().toString());
                i.putExtra("extrakm", extra_km_et.getText().toString());
                i.putExtra("tolltax", toll_tax_et.getText().toString());
                i.putExtra("othercharge", other_taxes_tv.getText().toString());
                i.putExtra("totalminute", total_minutes_tv.getText().toString());
                i.putExtra("perMinCharge", per_min_charges_tv.getText().toString());
                i.putExtra("totalminuteCharge", extra_min_et.getText().toString());
                i.putExtra("wttime=&wtcharge=&servicetax=", service_tax_tv.getText().toString());
                i.putExtra("totalAmount", total_amount_tv.getText().toString());
                i.putExtra("amountTopay", amount_to_pay_tv.getText().toString());
                i.putExtra("advanceAmount", advance_tv.getText().toString());
                startActivity(i);
                // Finishing removes this screen from the back stack, so pressing back on the OTP
                // screen does not return here.
                finish();
                break;
        }
    }

    private void getPnr(){
        // The loader is shown before the request and dismissed in both callbacks, so it closes on
        // success and on failure.
        loader.show();
        // The host and path segment come from Utils settings; only the PNR is URL-encoded, and the
        // rest is inserted as stored.
        String url = "http://"+Utils.getServerName(this)+"/"+Utils.getIntermediatoryName(this)+"/driver-booking-fare-details.php?" +
                "pnrno="+Uri.encode(pnrNo)+"&submit="+"Submit";
        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loader.dismiss();
                        parseJson1(response);
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.dismiss();
                        // A non-zero error code comes with an HTTP response from the server, so
                        // its body is logged too; with code 0 there is no response and only the
                        // detail is logged.
                        if(error.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        Toast.makeText(EndTrip.this, "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Parses the fare lookup reply and always ends by calling setValues, even after a JSON error.
     */
    private void parseJson1(JSONObject response){

        Log.v("response", response.toString());
        try {
            // Without a status key nothing is cleared, so setValues shows again whatever an
            // earlier lookup stored.
            if (response.has("status")) {
                String status = response.getString("status");

                Current_Booking_Detail_List.clear();
                // data is required even when status is not true; if it is missing, the
                // JSONException jumps to the catch with the list already cleared.
                JSONObject data = response.getJSONObject("data");

                if (status.equals("true")) {

                    // Each key is fetched with getString, which returns values of any JSON type as
                    // strings. One missing field throws, the whole map is dropped, and the list
                    // stays empty.
                    HashMap<String, String> map1 = new HashMap<String, String>();

                        map1.put("PNR", data.getString("PNR"));
                        map1.put("travellerName", data.getString("travellerName"));
                        map1.put("mobile", data.getString("mobile"));
                        map1.put("email", data.getString("email"));
                        map1.put("PickupCity", data.getString("PickupCity"));
                        map1.put("pickUpAddress", data.getString("pickUpAddress"));
                        map1.put("DropOffAddress", data.getString("DropOffAddress"));
                        map1.put("distance", data.getString("distance"));
                        map1.put("pickUpDate", data.getString("pickUpDate"));
                        map1.put("pickUpTime", data.getString("pickUpTime"));
                        map1.put("noOfPassenger", data.getString("noOfPassenger"));
                        map1.put("tripType", data.getString("tripType"));
                        map1.put("mode", data.getString("mode"));
                        map1.put("advancePayment", data.getString("advancePayment"));
                        map1.put("t_amount", data.getString("t_amount"));
                        map1.put("drivername", data.getString("drivername"));
                        map1.put("DriverMobile", data.getString("DriverMobile"));
                        map1.put("VehicleNo", data.getString("VehicleNo"));
                        map1.put("vehicle", data.getString("vehicle"));
                        map1.put("identityType", data.getString("identityType"));
                        map1.put("identity", data.getString("identity"));
                        map1.put("fixedFare", data.getString("fixedFare"));
                        map1.put("minKm", data.getString("minKm"));
                        map1.put("driverCharge", data.getString("driverCharge"));
                        map1.put("farePerKm", data.getString("farePerKm"));
                        map1.put("stateEntryTax", data.getString("stateEntryTax"));
                        map1.put("days", data.getString("days"));

                        map1.put("nightCharge", data.getString("nightCharge"));
                        map1.put("minHours", data.getString("minHours"));
                        map1.put("perHourCharge",data.getString("perHourCharge"));
                    map1.put("serviceTax", data.getString("serviceTax"));

                        map1.put("travelMinutes", data.getString("travelMinutes"));
                        map1.put("waitingTime", data.getString("waitingTime"));
                        map1.put("waitingTimeCharge", data.getString("waitingTimeCharge"));
                        map1.put("perMinuteCharge", data.getString("perMinuteCharge"));

                    Current_Booking_Detail_List.add(map1);

                }else {
                    // Any status other than the exact string true shows this toast and leaves the
                    // list empty.
                    Toast.makeText(EndTrip.this, "No Coordinates Available.", Toast.LENGTH_LONG).show();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(EndTrip.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
        setValues();
    }
    /**
     * Copies fields of the map chosen by position into the views; values are shown exactly as
     * received, with no number formatting.
     */
    public void setValues(){
        // nothing to show when no booking details were loaded
        if (Current_Booking_Detail_List.isEmpty()) {
            return;
        }
        fixed_fare_tv.setTypeface(tf);
        fixed_fare_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("fixedFare"));
        fixed_km_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("minKm"));
        fare_per_km_tv.setTypeface(tf);
        fare_per_km_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("farePerKm"));
        driver_charge_tv.setTypeface(tf);
        driver_charge_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("driverCharge"));
        // Estimated km, total km, other taxes and amount to pay are cleared here; estimated km is
        // filled again from distance further down.
        estimated_km_tv.setText("");
        total_km_tv.setText("");
        other_taxes_tv.setText("");
        service_tax_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("serviceTax"));
        total_amount_tv.setTypeface(tf);
        approx_amount_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("t_amount"));
        advance_tv.setTypeface(tf);

       advance_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("advancePayment"));
        amount_to_pay_tv.setText("");
        per_min_charges_tv.setTypeface(tf);
        per_min_charges_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("perMinuteCharge"));
        night_charges_tv.setTypeface(tf);
        night_charges_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("nightCharge"));

        days_et.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("days"));
        // agreedKM is minKm times days, with days read back from the field just filled, and it
        // stays 0.0 if either is empty. For example, minKm 250 with days 2 gives 500.0. A
        // non-numeric value in either one throws NumberFormatException.
        Double agreedKM = 0.0;
        if (!Current_Booking_Detail_List.get(Integer.parseInt(position)).get("minKm").isEmpty() && !days_et.getText().toString().isEmpty()) {
            agreedKM = Double.parseDouble(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("minKm")) * Double.parseDouble(days_et.getText().toString());
        }

        estimated_km_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("distance"));


        total_running_tv.setText(String.valueOf(roundTwoDecimals(Double.parseDouble(estimate_distance))));

        // The larger of estimate_distance and agreedKM is shown. With estimate_distance 620.5 and
        // agreedKM 500.0, the text 620.5 appears as given; with 300, it shows 500.0.
        if(Double.parseDouble(estimate_distance) > agreedKM){
            total_running_tv.setText(estimate_distance);
        }
        else{
            total_running_tv.setText(String.valueOf(agreedKM));
        }

        state_entry_tx_et.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("stateEntryTax"));
        total_minutes_tv.setText(Current_Booking_Detail_List.get(Integer.parseInt(position)).get("travelMinutes"));
    }
    /**
     * Rounds to at most two decimals by formatting with #.## and parsing the text back. US symbols
     * keep the separator a dot, which Double.valueOf requires. For example, 3.14159 becomes 3.14,
     * and 2.0 formats as 2 and is read back as 2.0.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }
}
