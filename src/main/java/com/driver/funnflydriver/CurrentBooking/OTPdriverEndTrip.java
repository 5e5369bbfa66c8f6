/*
 * Final fare step of a trip: it takes the fare breakdown from the launching intent, asks the
 * driver for a payment mode, and submits everything with one GET request. The fare values arrive
 * in onCreate and are only passed through. Tapping verify opens the fare dialog, and its OK button
 * starts the request. On a "true" status it passes the booking's PNR to the feedback screen,
 * switches the Container activity to view 11 and finishes. The PNR comes from
 * CurrentBookingDetailPage.PNR_No, so that field must already be set when the request is built.
 */
package com.driver.funnflydriver.CurrentBooking;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Container;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.FeedbackSystem;
import com.driver.funnflydriver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPdriverEndTrip extends AppCompatActivity implements View.OnClickListener {

    /**
     * Of all these fields, only checked_value starts as an empty string. The others stay null
     * until onCreate reads them from the intent, and any missing extra stays null.
     */
    String fixedFare,fixedKm,farePerKm,stateTax,driverCharge,nightCharge,days,extraHour,extraHourCharge,parking,estimateKm,startKm,endKm,totalKm,extraKm,tollTax,otherCharge,totalMinute,perMinCharge,
            totalMinuteCharge,waitTimeAndServiceTax,totalAmount,amountToPay,advanceAmount,res_msg,url,checked_value = "";

    CustomLoader loader;
    Preferences pref;
    TextView tv_verify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_otp);

        pref = new Preferences(OTPdriverEndTrip.this);
        loader = new CustomLoader(OTPdriverEndTrip.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


        /*-------------------------------------------------------Getting Value From Bundle----------------------------------------------------------------------*/
        Intent i = getIntent();
        fixedFare = i.getStringExtra("fixedfare");
        fixedKm = i.getStringExtra("fixedkm");
        farePerKm = i.getStringExtra("fareperkm");
        stateTax = i.getStringExtra("statetax");
        driverCharge = i.getStringExtra("drivercharge");
        nightCharge = i.getStringExtra("nightcharge");
        days = i.getStringExtra("days");
        extraHour = i.getStringExtra("extrahour");
        extraHourCharge = i.getStringExtra("extrahourcharge");
        parking = i.getStringExtra("parking");
        estimateKm = i.getStringExtra("estimatekm");
        startKm = i.getStringExtra("startkm");
        endKm = i.getStringExtra("endkm");
        totalKm = i.getStringExtra("totalkm");
        extraKm = i.getStringExtra("extrakm");
        tollTax=i.getStringExtra("tolltax");
        otherCharge = i.getStringExtra("othercharge");
        totalMinute = i.getStringExtra("totalminute");
        perMinCharge = i.getStringExtra("perMinCharge");
        totalMinuteCharge=i.getStringExtra("totalminuteCharge");
        // The extra key is the literal text "wttime=&wtcharge=&servicetax=". Its value is later
        // sent as the servicetax parameter.
        waitTimeAndServiceTax = i.getStringExtra("wttime=&wtcharge=&servicetax=");
        totalAmount = i.getStringExtra("totalAmount");
        amountToPay = i.getStringExtra("amountTopay");
        advanceAmount = i.getStringExtra("advanceAmount");

        init();
        OTPLISTNER();
    }

    private void OTPLISTNER() {
        tv_verify.setOnClickListener(this);
    }

    private void init() {

        tv_verify = (TextView)findViewById(R.id.tv_verify);
  }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_verify :
                showFareDialog();
                break;
        }
    }

    public void showFareDialog() {
        final Dialog dialog = new Dialog(OTPdriverEndTrip.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        //Fare DEtail Dialog
        dialog.setContentView(R.layout.fare_dialog);
        TextView tv1 = (TextView) dialog.findViewById(R.id.tv1);

//ok button
        Button bt_ok = (Button) dialog.findViewById(R.id.cancelb);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
                RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup);
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton =  (RadioButton) dialog.findViewById(selectedId);
                // All whitespace is removed, not collapsed, so a label such as "Cash Payment" is
                // sent as "CashPayment" in PayMode.
                checked_value = radioButton.getText().toString().replaceAll("\\s+","");
                // With no network the dialog just closes and nothing is sent.
                if (Utils.isNetworkConnectedMainThred(OTPdriverEndTrip.this)) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Post_Detail_Api();
                }
            }
        });
        //cancel button
        Button bt_cancel = (Button) dialog.findViewById(R.id.cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void Hit_Post_Detail_Api() {
        // The literal "&wttime=&wtcharge=&servicetax=" sends wttime and wtcharge empty and puts
        // the encoded extra after servicetax=. bankName and transactionId are also sent empty.
        url ="http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-lastbooking-data.php?pnrno=" + Uri.encode(CurrentBookingDetailPage.PNR_No) + "&fixedfare=" + Uri.encode(fixedFare) +
                "&fixedkm=" + Uri.encode(fixedKm) + "&fareperkm=" + Uri.encode(farePerKm) + "&statetax=" + Uri.encode(stateTax) + "&drivercharge=" + Uri.encode(driverCharge) + "&nightcharge=" + Uri.encode(nightCharge) +
                "&days=" + Uri.encode(days) + "&extrahour=" + Uri.encode(extraHour) + "&extrahourcharge=" + Uri.encode(extraHourCharge) + "&parking=" + Uri.encode(parking) + "&estimatekm=" + Uri.encode(estimateKm) + "&startkm=" + Uri.encode(startKm) +
                "&endkm=" + Uri.encode(endKm) + "&totalkm=" + Uri.encode(totalKm) + "&extrakm=" + Uri.encode(extraKm) + "&tolltax=" + Uri.encode(tollTax) + "&othercharge=" + Uri.encode(otherCharge)  +
                "&totalminute=" + Uri.encode(totalMinute) + "&perMinCharge=" + Uri.encode(perMinCharge) + "&totalminuteCharge=" + Uri.encode(totalMinuteCharge) + "&wttime=&wtcharge=&servicetax="+
                Uri.encode(waitTimeAndServiceTax)+ "&totalAmount=" + Uri.encode(totalAmount) + "&amountTopay=" + Uri.encode(amountToPay) + "&advanceAmount=" + Uri.encode(advanceAmount) +
                "&bankName=&PayMode=" + Uri.encode(checked_value)  + "&transactionId=&submit=Submit";

        Log.v("url",url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson1(response);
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
                        Toast.makeText(OTPdriverEndTrip.this, "Error: " + anError.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The message is read before the status is checked, so a response that has status but no
     * message throws and shows the error toast.
     */
    private void parseJson1(JSONObject response) {
        Log.v("response", response.toString());

        try {
            if(response.has("status")){
                res_msg=response.getString("message");

                if(response.getString("status").equals("true")) {
                    Toast.makeText(OTPdriverEndTrip.this, res_msg, Toast.LENGTH_LONG).show();
                    FeedbackSystem.PNR_No = CurrentBookingDetailPage.PNR_No;
                    // The Container is reached through the context of its static header view, so
                    // this relies on that Container instance still being alive.
                    Container container = ((Container) Container.rlHeader.getContext());
                    container.rlHeader.setVisibility(View.GONE);
                    container.displayView(11);
                    // Finishing this activity returns the driver to the Container, which now shows
                    // view 11.
                    finish();
                }
                else {
                    loader.dismiss();
                    Toast.makeText(OTPdriverEndTrip.this, res_msg, Toast.LENGTH_LONG).show();
                }
            }
            else {
                loader.dismiss();
                Toast.makeText(OTPdriverEndTrip.this, "Problem Submitting Amount", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(OTPdriverEndTrip.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs on every path, including success and parse errors, so the loader is always closed.
        loader.cancel();
    }
}
