/*
 * Shows the support contact screen. On creation it blocks with a loader and POSTs to the customer
 * contact-details endpoint; a status of "true" fills the email and phone text views from "data".
 * Tapping the email opens a send chooser addressed to the shown address, and tapping the call area
 * dials the shown number. Both actions read the text views at tap time, so they use whatever text
 * the views hold then.
 */
package com.driver.funnflydriver.LoginRegisterSupport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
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
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the back, email and call views, telling them apart by view id.
 */
public class Support extends Activity implements View.OnClickListener {
    private RelativeLayout rlBack, rlPhone;
    private TextView tvEmail;
    CustomLoader loader;

    TextView tv_callus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tvEmail = (TextView) findViewById(R.id.tv_mail);
        tv_callus = (TextView) findViewById(R.id.tv_callus);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_call);
        rlBack.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        // The loader is cancelable=false so the screen waits for the request. Both the success and
        // error listeners cancel it.
        loader.show();
        loader.setCancelable(false);
        hitApiForContactDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back: {
                onBackPressed();
                break;
            }
            case R.id.tv_mail: {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/plain");
                // EXTRA_EMAIL takes an array. It is filled from the text view, so a tap before the
                // response arrives uses the layout's initial text.
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{tvEmail.getText().toString().trim()});
                Email.putExtra(Intent.EXTRA_SUBJECT, "");
                Email.putExtra(Intent.EXTRA_TEXT, "");
                // Wrapping the intent in a chooser lets the user pick the sending app under the
                // title "Email:".
                startActivity(Intent.createChooser(Email, "Email:"));
                break;
            }

            case R.id.rl_call: {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Builds a "tel:" URI from the trimmed number in tv_callus.
                callIntent.setData(Uri.parse("tel:" + tv_callus.getText().toString().trim()));
                // the call is only placed when the permission is already granted
                if (ActivityCompat.checkSelfPermission(Support.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
                break;
            }
        }
    }

    private void hitApiForContactDetails() {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The endpoint path is fixed under /webservices/customer/ and does not use the
        // intermediary name. The body is null.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "http://" + Utils.getServerName(this) + "/webservices/customer/customer-contact-details.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before parsing, so it closes even if parseJson
                        // fails.
                        loader.cancel();
                        Log.v("reponse", "" + response);
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.cancel();
                Toast.makeText(getApplicationContext(), "error: " + error,
                        Toast.LENGTH_LONG).show();
            }
        });
        // A 25-second timeout with 0 retries gives one attempt. A failure shows the error text in
        // a toast.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    /**
     * Fills the email and phone views only when "status" reads as "true". Any other status changes
     * nothing, and a missing "status" shows an empty toast. JSON errors are swallowed, leaving the
     * views as they were.
     */
    private void parseJson(JSONObject jsonRootObject) {
        try {
            if (jsonRootObject.has("status")) {
                String status = jsonRootObject.getString("status");
                if (status.equals("true")) {

                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                    // Prefixing "" turns the value into a plain String before it is set on the
                    // view.
                    tvEmail.setText("" + jsonObject.getString("email"));
                    tv_callus.setText("" + jsonObject.getString("officeMobileNo"));
                }
            } else {

                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
        }
    }

}
