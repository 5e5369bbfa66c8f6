/*
 * Lets a driver ask for a password reset by mobile number or email. The submit button checks that
 * the field is not empty and that the network is up, shows a loader the user cannot dismiss, and
 * posts the trimmed value through Volley. The JSON answer goes to parseJson, which shows the
 * server's message as a toast. It opens Login only when the message matches the success text
 * exactly. The loader stays up from submit until parseJson or the error listener cancels it.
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

public class ForgotPassword extends Activity implements View.OnClickListener{

    private RelativeLayout rlBack,rlSubmit;
    private EditText etMobile;
    String url;
    CustomLoader loader;
    String res_code,res_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        rlSubmit=(RelativeLayout)findViewById(R.id.rl_submit);
        etMobile=(EditText)findViewById(R.id.et_mobile);
        rlBack.setOnClickListener(this);
        rlSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_submit:
                forgotPassword();
                break;
        }
    }

    private void forgotPassword() {
        // Only a truly empty field stops here; input made only of spaces passes this check and
        // becomes empty once it is trimmed for the URL.
        if (etMobile.getText().toString().equals("")){
            Toast.makeText(ForgotPassword.this,"Enter Your Mobile/Email ID",Toast.LENGTH_SHORT).show();
        }else {
            if (Utils.isNetworkConnectedMainThred(this)) {
                loader.show();
                loader.setCancelable(false);
                Hit_ForgotPassword_Api();
            } else {

                Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void Hit_ForgotPassword_Api() {

        // The value travels in the query string even though the method is POST, and Uri.encode
        // keeps characters such as @, + or & from breaking the query.
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/forgot-password.php?dmobile=" +Uri.encode(etMobile.getText().toString().trim())+"&submit=Submit";
        Log.v("reponse",""+ url);


        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                createJsonObejct(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.v("reponse",""+ response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure only closes the loader, so the user gets no message
                // and can submit again.
                loader.cancel();
            }
        });

        //Maintianing request timeout ms and disabling exponential back off method.
        req.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(req);
    }

    public JSONObject createJsonObejct() // no request body is sent
    {
        return null;
    }

    private void parseJson(JSONObject response) // parse json
    {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                Log.v("data",response.toString());
                res_msg=response.getString("message");

                // The comparison is exact and case-sensitive, so any other message, even a
                // differently worded success, is treated as a failure and clears the field.
                if (res_msg.equals("Password Updated.")){
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                    // Login is started on top of this screen, and this activity is not finished,
                    // so Back from Login returns here.
                    Intent intent=new Intent(ForgotPassword.this,Login.class);
                    startActivity(intent); }
                    else {
                        Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                        etMobile.setText("");
                    }


            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // This runs after the success path, after a JSONException and when the reply has no
        // "message" key, so every parsed response closes the loader.
        loader.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
