/*
 * Entry screen of the driver app, which either sends the driver to sign in or register, or, when a
 * driver UUID is already stored, checks that driver's profile with the server and routes on the
 * answer. onCreate reads the stored UUID from Preferences and, if it is set, hides the top layout,
 * shows a non-cancelable loader and starts the profile request. The request's callbacks cancel the
 * loader. A successful reply goes to parseJson1, which saves the profile fields and opens
 * Documents or Container, or clears everything through valueReset. Permissions are requested on
 * every create, independent of that request.
 */
package com.driver.funnflydriver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.DriverDocuments.Documents;
import com.driver.funnflydriver.LoginRegisterSupport.Login;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class MainActivity extends Activity implements OnClickListener {

    /**
     * Hidden while the stored-UUID check runs; made visible again by the network error callback
     * and by valueReset.
     */
    LinearLayout llayoutTop;
    /**
     * Shown before the profile request and cancelled in both its success and error callbacks.
     */
    CustomLoader loader;
    Preferences pref;
    private RelativeLayout rlLogin;
    private RelativeLayout rlRegister;
    /**
     * Rebuilt on each profile request from the server settings and the stored UUID.
     */
    private String url;
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * All seven permissions are requested together under REQUEST_PERMISSIONS, so the system shows
     * one prompt per permission not yet granted.
     */
    private static String[] PERMISSIONS = {
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private static final int READ_EXTRENAL_MEDIA_PERMISSIONS_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The method is looked up by name through reflection on API 24 and above, and invoked with
        // a null receiver because it is static. Any failure, such as the method not being found,
        // is only printed, and startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Preferences must exist before the UUID check below, and the loader before it is shown
        // there.
        pref = new Preferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rlLogin = (RelativeLayout) findViewById(R.id.rl_signin);
        rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
        llayoutTop = (LinearLayout)findViewById(R.id.llayoutTop);
        // A stored UUID means a driver is already signed in: check the profile status directly
        if (!pref.get("UUID").isEmpty()){
                // setCancelable(false) keeps the back button from dismissing the loader while the
                // profile request is in flight.
                loader.show();
                loader.setCancelable(false);
            hit_ProfieStatus_Api();
            llayoutTop.setVisibility(View.INVISIBLE);
        }
// Click listeners are set whether or not the automatic profile check started.
rlLogin.setOnClickListener(this);
    rlRegister.setOnClickListener(this);
    // Called on every create, so the request runs alongside any profile check already started
    // above.
    getAppPermissions();
}

    public void getAppPermissions() {
        // The same permissions are requested either way; the rationale case only logs first
         if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat
                    .requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        } else {
            Log.d("Permission for contacts", "Displaying contacts permission rationale to provide additional context.");
            // Request the permission. The result will be received in onRequestPermissionResult()
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUEST_PERMISSIONS);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
             if (grantResults.length == 1) {
                int CallPermission = grantResults[0];

            }

        }else if (requestCode == READ_EXTRENAL_MEDIA_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "EXTRENAL_MEDIA Contacts permission granted", Toast.LENGTH_SHORT).show();
            } else {
                // Permission request was denied.
                Toast.makeText(this, "EXTRENAL_MEDIA Contacts permission denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request codes that neither branch handles are passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case starts its screen only while the tapped view is clickable. Sign-in opens
        // Login, and register opens LegalConsent first.
        switch (v.getId()) {
            case R.id.rl_signin:
                if (v.isClickable()) {
                    startActivity(new Intent(this, Login.class));
                }
                break;
            case R.id.rl_register:
                if (v.isClickable()) {
                    startActivity(new Intent(this, LegalConsent.class));

                }
                break;
        }

    }

    private void hit_ProfieStatus_Api() {
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-get-profile-data.php?DriverUid=" + pref.get("UUID") + "&submit=Submit";
        Log.v("reponse", "" + url);
        // The response is parsed as a JSON object, and exactly one of onResponse or onError runs
        // on completion.
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before parsing, so it does not stay up even if
                        // parsing throws and falls into the catch.
                        loader.cancel();
                        parseJson1(response);

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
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
                        // The stored UUID is kept on a network error, so the next launch tries the
                        // profile check again, while the user can still sign in by hand now.
                        llayoutTop.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Acts only when "message" equals exactly "1 Records Found in Database". Any other reply, or
     * one without "message", changes nothing, so the top layout stays hidden.
     */
    private void parseJson1(JSONObject responce) {
        Log.v("response", responce.toString());
        try {
            if (responce.has("message")) {
                String message = responce.getString("message");
                if (message.equals("1 Records Found in Database")) {
                    // getString throws JSONException for any missing key, which jumps to the catch
                    // before commit and before any screen is opened.
                    pref.set("name", responce.getString("Dname"));
                    pref.set("mobile", responce.getString("dmobile"));
                    pref.set("email_id", responce.getString("Demail"));
                    pref.set("dl_number", responce.getString("DLnumber"));
                    pref.set("expiry_date", responce.getString("ExpiryDate"));
                    pref.set("address", responce.getString("Address"));
                    pref.set("city", responce.getString("City"));
                    pref.set("pin", responce.getString("PinCode"));
                    pref.set("state", responce.getString("State"));
                    pref.set("join_date", responce.getString("JoinDate"));
                    pref.set("vehicle", responce.getString("vehicle"));
                    pref.set("vehicleCategory", responce.getString("vehicleCategory"));
                    pref.set("model", responce.getString("Model"));
                    pref.set("profile_pic", responce.getString("image"));
                    pref.set("police_verify_img", responce.getString("police_verification"));
                    pref.set("contract_image", responce.getString("contact_carriage_permit"));
                    pref.set("certifacate_img", responce.getString("registration_certificate"));
                    pref.set("motor_insurance_img", responce.getString("motor_insurance_certificate"));
                    pref.set("pollution_cer_img", responce.getString("pollution_certificate"));
                    pref.set("address_cer_img", responce.getString("address_proof"));
                    pref.commit();
                    // Only the six document images are checked, not profile_pic. If any one of
                    // them is empty, the driver goes to Documents to upload, whatever the account
                    // status.
                    if (pref.get("police_verify_img").isEmpty() || pref.get("contract_image").isEmpty() || pref.get("certifacate_img").isEmpty() || pref.get("motor_insurance_img").isEmpty()
                            || pref.get("pollution_cer_img").isEmpty()
                            || pref.get("address_cer_img").isEmpty()) {
                        // The static flag is set before the activity starts, so Documents can read
                        // it when it is created.
                        Documents.docVerifyForNextPage = true;
                        startActivity(new Intent(MainActivity.this, Documents.class));
                    }
                    else {
                        // Status strings are trimmed before comparing, so " 1" counts as "1". For
                        // example, accountstatus "1" with ducumentstatus "0" clears the stored
                        // driver and shows the verification message. Values other than "0" or "1"
                        // in either field open nothing and show nothing.
                        if (responce.getString("accountstatus").trim().contentEquals("1")) {
                            if (responce.getString("ducumentstatus").trim().contentEquals("1") ) {
                                startActivity(new Intent(MainActivity.this, Container.class));
                            }
                            else if (responce.getString("ducumentstatus").trim().contentEquals("0")){
                                // Clearing the UUID makes the next launch skip the automatic
                                // check.
                                valueReset();
                                Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.account_doc_verification), Toast.LENGTH_SHORT).show();
                            }


                        } else if (responce.getString("accountstatus").trim().contentEquals("0")) {
                            valueReset();
                          Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.account_block), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        } catch (JSONException ej) {
            ej.printStackTrace();
            // The exception message is shown to the user, and the loader has already been
            // cancelled by the caller.
            Toast.makeText(this, "Error: " + ej.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Writes an empty string to the UUID and to every key parseJson1 stores, rather than removing
     * them, because onCreate and parseJson1 test these values with isEmpty.
     */
    private void valueReset(){
        // the stored driver is gone, so Sign in and Register show again
        llayoutTop.setVisibility(View.VISIBLE);
        pref.set("UUID", "");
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
        pref.set("police_verify_img", "");
        pref.set("contract_image", "");
        pref.set("certifacate_img", "");
        pref.set("motor_insurance_img", "");
        pref.set("pollution_cer_img", "");
        pref.set("address_cer_img", "");
        // The cleared values are saved with commit here, as parseJson1 does after storing the
        // profile.
        pref.commit();
    }
}
