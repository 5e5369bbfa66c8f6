/*
 * Lets the driver change their password using three fields: old, new and retyped. A tap on the
 * submit layout runs changePassword, which checks the fields in order and stops at the first
 * failing check with a toast. When all checks pass and a network is present, it shows the loader
 * and calls Hit_Change_Password_Api. That method sends the driver UUID and the new and retyped
 * passwords in the URL of a Volley POST. parseJson shows the server message, clears the fields on
 * the recognised success text, and closes the loader.
 */
package com.driver.funnflydriver.LoginRegisterSupport;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Container;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.R;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment implements View.OnClickListener{
    private RelativeLayout rlSubmit;
    CustomLoader loader;
    Preferences pref;
    String url, res_code, res_msg;
    private EditText etRetype, etNew, etOld;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = new Preferences(getActivity());
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        View view = inflater.inflate(R.layout.change_password,container,false);
        rlSubmit = (RelativeLayout) view.findViewById(R.id.rl_changepwd);
        etOld = (EditText) view.findViewById(R.id.et_oldpwd);
        etNew = (EditText) view.findViewById(R.id.et_newpwd);
        etRetype = (EditText) view.findViewById(R.id.et_retype_pwd);
        // Hides Container's shared footer and option bars while this page is shown.
        Container.rlFooter.setVisibility(View.GONE);
        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);
        Container.headerText.setVisibility(View.VISIBLE);
        Container.headerText.setText("Change Password");
        rlSubmit.setOnClickListener(this);
        return view;
    }



    private void Hit_Change_Password_Api() {
        // Values are trimmed and passed through Uri.encode so symbols in a password stay inside
        // their parameter; only the new and retyped values are sent.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-change-password.php?DriverUid=" + pref.get("UUID") + "&password=" + Uri.encode(etNew.getText().toString().trim())+"&cpassword="
                +Uri.encode(etRetype.getText().toString().trim())+"&submit=Submit";
        // A new Volley queue is created for each submit.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        // createJsonObejct returns null, so the request has no JSON body and every parameter
        // travels in the query string.
        JsonObjectRequest jsonObjectRequest = new
                JsonObjectRequest(Request.Method.POST, url, createJsonObejct(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("reponse", ""+response);
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the loader closes and nothing else is shown.
                loader.cancel();
            }

        });

        // A 25-second timeout with 0 retries means the request is tried only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Supplies the POST body; returning null means none is sent.
     */
    public JSONObject createJsonObejct() {
        return null;
    }

    private void parseJson(JSONObject jsonObject) {

        Log.v("response", jsonObject.toString());
        try {
            if (jsonObject.has("message")) {
                    res_msg = jsonObject.getString("message");
                // Only this exact text counts as success and clears the three fields; any other
                // message is shown and the fields keep their input.
                if (res_msg.equals("Password Updated Successfull.")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    etNew.setText("");
                    etOld.setText("");
                    etRetype.setText("");
                }
                else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }

            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs on every parsed answer, including JSON errors.
        loader.cancel();

    }

    public void changePassword() {
        // Checks run top to bottom, and only the first failing one shows its toast.
        String strold = etOld.getText().toString();
        String strnew= etNew.getText().toString();
        String strretype = etRetype.getText().toString();

        // All three fields empty gives one combined message before the per-field checks.
        if(strold.equals("")  && strnew.equals("") && strretype.equals("")){
            Toast.makeText(getActivity(),"Nothing Entered",Toast.LENGTH_SHORT).show();
        } else if (strnew.equals("")) {
            Toast.makeText(getActivity(),"Enter new Password",Toast.LENGTH_SHORT).show();
            etNew.requestFocus();
        } else if (strretype.equals("")) {
            Toast.makeText(getActivity(),"Retype New Password",Toast.LENGTH_SHORT).show();
            etRetype.requestFocus();
        }else  if(strnew.length()<4 && strretype.length()<4){
            Toast.makeText(getActivity()," Password must be atleast 6 characters long", Toast.LENGTH_LONG).show();
        }else if(!strnew.equals(strretype)) {
            Toast.makeText(getActivity(),"New password and retyped password do not match", Toast.LENGTH_LONG).show();
        }else if (strold.equals(strnew) && strnew.equals(strretype) && strretype.equals(strold))
        {
            Toast.makeText(getActivity(),"Old and New Password are same",Toast.LENGTH_SHORT).show();
            etNew.setText("");
            etOld.setText("");
            etRetype.setText("");
        }else if(strnew.equals(strretype)) {
            // Always true here because mismatches were caught above, so this acts as the final
            // else.
            if (Utils.isNetworkConnectedMainThred(getActivity())) {
                loader.show();
                loader.setCancelable(false);
                Hit_Change_Password_Api();
            }else{
                Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
            // password changing request
        }
    }

    @Override
    public void onClick(View view) {
        // Only the submit layout is registered with this listener.
        switch(view.getId()){
            case R.id.rl_changepwd:
                changePassword();
                break;
        }
    }
}
