/*
 * Signs a driver in through two chained requests. The login button checks the input, shows a
 * loader the user cannot dismiss and calls Hit_Login_Api, whose reply goes to parseJson. On the
 * exact success message, parseJson stores driverCode as "UUID" in Preferences and calls
 * Hit_ProfieDetail_Api, whose reply goes to parseJson1. parseJson1 copies the profile into
 * Preferences. It sends the driver to Documents if any of six document images is empty, and to
 * Container when account and document status are both "1". A status of "0" clears the stored data
 * through valueReset. Each step overwrites the shared url field.
 */
package com.driver.funnflydriver.LoginRegisterSupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.DB;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Container;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.DriverDocuments.Documents;
import com.driver.funnflydriver.MainActivity;
import com.driver.funnflydriver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener{

    private TextView tvSupport, tvForgotPwd;
    private RelativeLayout rlBack, rlLogin;
    private String res_msg, res_code, url;
    CustomLoader loader;
    Preferences pref;
    private EditText etMobile, etPassword;
    DB db;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loader=new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) ;
        pref=new Preferences(this);
        tvSupport = (TextView) findViewById(R.id.tv_support);
        tvForgotPwd = (TextView) findViewById(R.id.tv_forgotPswrd);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etPassword = (EditText) findViewById(R.id.et_pswrd);
        tvForgotPwd.setOnClickListener(this);
        tvSupport.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, so any input of ten or more characters passes,
                // digits or not; for example "abcdefghij" goes through.
                if(etMobile.getText().toString().isEmpty() || etMobile.getText().toString().length()<10){
                    Toast.makeText(Login.this, "Enter a 10 digit mobile number" , Toast.LENGTH_SHORT).show();
                    etMobile.requestFocus();
                }else {
                    if (etPassword.getText().toString().isEmpty()) {
                        Toast.makeText(Login.this, "Password not Entered", Toast.LENGTH_SHORT).show();
                        etPassword.requestFocus();
                    }else {
                        // The password is checked only after the mobile passes, so the user sees
                        // one toast at a time and focus moves to the first bad field.
                        if (Utils.isNetworkConnectedMainThred(Login.this)) {
                            loader.show();
                            loader.setCancelable(false);
                            Hit_Login_Api();
                        } else {

                            Toast.makeText(Login.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void Hit_Login_Api() {

        // Both user fields are trimmed and passed through Uri.encode so a space or & cannot split
        // the query; the device id is appended as Utils returns it.
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-password.php?imei="+ Utils.getDeviceID(this)+"&userName="+Uri.encode(etMobile.getText().toString().trim())+"&Dpassword=" + Uri.encode(etPassword.getText().toString().trim()) + "&submit=Submit";
        // the password part of the url is left out of the log
        Log.v("request", "" + url.substring(0, url.indexOf("&Dpassword=")));
        // A GET at HIGH priority; the reply goes to parseJson, and any failure goes to the error
        // branch below.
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
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just a error detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        // The loader is cancelled before the toast on every error, whether the
                        // server answered with a non-zero code or the request never finished (code
                        // 0).
                        loader.cancel();
                        Toast.makeText(Login.this, "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void parseJson(JSONObject response) // parse json
    {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                res_msg = response.getString("message");
                // The match is exact; any other message is shown as a toast, and the loader closes
                // at the end of the method.
                if (res_msg.equals("Login Successfull.")) {
                    // A missing driverCode makes getString throw, which lands in the catch with
                    // the loader closed and no profile request sent.
                    pref.set("UUID", response.getString("driverCode"));

                    // The commit comes before the profile call because Hit_ProfieDetail_Api reads
                    // UUID back from pref to build its URL, and the return below skips the final
                    // cancel.
                    pref.commit();
                    loader.show();
                    loader.setCancelable(false);
                    Hit_ProfieDetail_Api();
                    // the loader stays until the profile answers
                    return;

                } else {
                    Toast.makeText(getApplicationContext(),res_msg, Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loader.cancel();
        }
        loader.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_support:
                Intent intent = new Intent(Login.this, Support.class);
                startActivity(intent);
                break;

            case R.id.tv_forgotPswrd:

                Intent intent1 = new Intent(Login.this, ForgotPassword.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes Login, rather than returning to whatever
        // screen was below it.
        Intent intent=new Intent(Login.this,MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void Hit_ProfieDetail_Api() {

        // DriverUid comes from the value parseJson just committed and is appended without
        // encoding.
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-get-profile-data.php?DriverUid="+ pref.get("UUID")+"&submit=Submit";
        Log.v("reponse", "" + url);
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
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just a error detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        loader.cancel();
                        Toast.makeText(Login.this, "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void parseJson1(JSONObject response) // parse json
    {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {

                // Only the exact "1 Records Found in Database" reply stores data; any other
                // message just closes the loader, with no toast.
                if (response.getString("message").equals("1 Records Found in Database")) {
                    // getString throws on any missing key, so an incomplete profile stops
                    // part-way, the commit below is skipped, and the error appears as a toast.
                    pref.set("name", response.getString("Dname"));
                    pref.set("mobile", response.getString("dmobile"));
                    pref.set("email_id", response.getString("Demail"));
                    pref.set("dl_number", response.getString("DLnumber"));
                    pref.set("expiry_date", response.getString("ExpiryDate"));
                    pref.set("address", response.getString("Address"));
                    pref.set("city", response.getString("City"));
                    pref.set("pin", response.getString("PinCode"));
                    pref.set("state", response.getString("State"));
                    pref.set("join_date", response.getString("JoinDate"));
                    pref.set("vehicle", response.getString("vehicle"));
                    pref.set("vehicleCategory", response.getString("vehicleCategory"));
                    pref.set("model", response.getString("Model"));
                    pref.set("profile_pic", response.getString("image"));
                    pref.set("police_verify_img", response.getString("police_verification"));
                    pref.set("contract_image", response.getString("contact_carriage_permit"));
                    pref.set("certifacate_img", response.getString("registration_certificate"));
                    pref.set("motor_insurance_img", response.getString("motor_insurance_certificate"));
                    pref.set("pollution_cer_img", response.getString("pollution_certificate"));
                    pref.set("address_cer_img", response.getString("address_proof"));

                    pref.commit();

                    // All six document images must be non-empty to reach the status checks; for
                    // example, an empty "pollution_certificate" sends the driver to Documents
                    // whatever the account status is.
                    if (!pref.get("police_verify_img").isEmpty() && !pref.get("contract_image").isEmpty() && !pref.get("certifacate_img").isEmpty()
                            && !pref.get("motor_insurance_img").isEmpty() && !pref.get("pollution_cer_img").isEmpty() && !pref.get("address_cer_img").isEmpty()){
                        // Statuses are trimmed first, so " 1" counts as "1". A value other than
                        // "0" or "1" falls through with no navigation and no reset, leaving the
                        // stored profile in place.
                        if (response.getString("accountstatus").trim().contentEquals("1")){
                            if (response.getString("ducumentstatus").trim().contentEquals("1")){
                                Intent intent = new Intent(this, Container.class);
                                // NEW_TASK with CLEAR_TASK removes Login and every earlier
                                // activity from the task, so Back from Container cannot return to
                                // the login screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else if (response.getString("ducumentstatus").trim().contentEquals("0")){
                                // A document status of "0" wipes the stored driver code and
                                // profile before the pending-verification message is shown.
                                valueReset();
                                Toast.makeText(this,""+getResources().getString(R.string.account_doc_verification),Toast.LENGTH_SHORT).show();
                            }
                        }else if (response.getString("accountstatus").trim().contentEquals("0")){
                            // A blocked account ("0") gets the same wipe as unverified documents,
                            // then the block message.
                            valueReset();
                            Toast.makeText(this,""+getResources().getString(R.string.account_block),Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A static field on Documents is set just before the launch instead of
                        // being passed in the Intent.
                        Documents.docVerifyForNextPage=true;
                        Intent intent=new Intent(this,Documents.class);
                        startActivity(intent);
                    }


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loader.cancel();
        }
        // This is reached on every path, including after starting another activity, so the loader
        // opened for the profile request always closes here.
        loader.cancel();
    }

    /**
     * Overwrites with empty strings every key that parseJson and parseJson1 set, UUID included,
     * then commits once, so the document keys read as empty afterwards.
     */
    private void valueReset() {

        pref.set("UUID", "");
        pref.set("name","");
        pref.set("mobile","");
        pref.set("email_id", "");
        pref.set("dl_number", "");
        pref.set("expiry_date","");
        pref.set("address","");
        pref.set("city","");
        pref.set("pin", "");
        pref.set("state","");
        pref.set("join_date", "");
        pref.set("vehicle","");
        pref.set("vehicleCategory","");
        pref.set("model","");
        pref.set("profile_pic","");
        pref.set("police_verify_img", "");
        pref.set("contract_image", "");
        pref.set("certifacate_img", "");
        pref.set("motor_insurance_img", "");
        pref.set("pollution_cer_img", "");
        pref.set("address_cer_img", "");

        pref.commit();
    }
}
