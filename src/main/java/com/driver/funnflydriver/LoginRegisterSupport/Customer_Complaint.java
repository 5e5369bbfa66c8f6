/*
 * Collects a customer complaint (PNR, phone, name and remark) and submits it to the server. The
 * button handler validates the fields in a fixed order, showing a toast and focusing the first
 * empty or invalid field. When all checks pass and a network is present, it shows the loader and
 * calls Hit_Customer_Complaint_Api. That method sends the encoded fields as query parameters of a
 * Volley POST. parseJson shows the server message, clears the form when status is "true", and then
 * closes the loader. The back layout asks Container to show view 0.
 */
package com.driver.funnflydriver.LoginRegisterSupport;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.driver.funnflydriver.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;


public class Customer_Complaint extends Fragment {

    View rootview;
    LatLng source, destination;
    TextView heading_tv;
    private EditText etName, etPhone, etPnr, etRemark;
    private Button complaint;
    private ListView mylistview;

    /**
     * Read only by onButtonPressed, which checks it for null before forwarding.
     */
    private OnFragmentInteractionListener mListener;
    RelativeLayout rl_back;
    String PNR_No,url,res_msg;
    String reason = "";
    Preferences pref;
    CustomLoader loader;

    public Customer_Complaint() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.customer_complaint, container, false);
        // A full-screen translucent loader, shown only around the complaint request.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        etPnr = (EditText) rootview.findViewById(R.id.pnr);
        etName = (EditText) rootview.findViewById(R.id.name);
        etPhone = (EditText) rootview.findViewById(R.id.phone);
        etRemark = (EditText) rootview.findViewById(R.id.remark);

        // Container exposes its header views as static fields; this page hides the footer and
        // option bars and titles the header.
        Container.rlFooter.setVisibility(View.GONE);
        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);
        Container.headerText.setVisibility(View.VISIBLE);
        Container.headerText.setText("Customer Complaint");

        complaint = (Button) rootview.findViewById(R.id.complaint);


        complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strName = etName.getText().toString();
                String strPnr = etPnr.getText().toString();
                String strPhone = etPhone.getText().toString();
                String strRemark = etRemark.getText().toString();

                // The all-empty case gives one message. Otherwise the fields are checked in the
                // order PNR, phone, name, remark, and the first failure wins.
                if (strName.isEmpty() && strPnr.isEmpty() && strPhone.isEmpty() && strRemark.isEmpty()) {
                    Toast.makeText(getActivity(), "All Fields cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (strPnr.isEmpty()) {
                    Toast.makeText(getActivity(), "Enter your PNR number", Toast.LENGTH_SHORT).show();
                    etPnr.requestFocus();
                } else if (strPhone.isEmpty()) {
                    Toast.makeText(getActivity(), "Enter your Phone number", Toast.LENGTH_SHORT).show();
                    etPhone.requestFocus();
                } else if (strName.isEmpty() || strName.length() < 3) {
                    Toast.makeText(getActivity(), "Enter a valid name", Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                }else if (strRemark.isEmpty()) {
                    Toast.makeText(getActivity(), " Please Write your Complain", Toast.LENGTH_SHORT).show();
                    etRemark.requestFocus();
                } else {
                    if (Utils.isNetworkConnectedMainThred(getActivity())) {
                        loader.show();
                        // Not cancellable, so only loader.cancel() in parseJson or the error
                        // listener closes it.
                        loader.setCancelable(false);
                        Hit_Customer_Complaint_Api();
                    }else{
                        Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });


        rl_back = (RelativeLayout) rootview.findViewById(R.id.rl_back);

        // Back switches Container to view index 0 without clearing the form fields.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Container) getActivity()).displayView(0);

            }
        });

        return rootview;

    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void Hit_Customer_Complaint_Api() {
        // Field values are encoded so that characters like '&' or '#' stay inside their parameter
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-complaint.php?pnrNo=" +Uri.encode(etPnr.getText().toString().trim())+"&phone="
                +Uri.encode(etPhone.getText().toString().trim())+"&cName="+Uri.encode(etName.getText().toString().trim())+"&Remark="+Uri.encode(etRemark.getText().toString().trim())+"&submit=Submit";
        Log.v("url", "" + url);
        // A new Volley queue is created for each submission.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        // createJsonObejct gives null, so no JSON body is sent and the server reads the data only
        // from the URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, createJsonObejct(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("reponse", ""+response);
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.cancel();
                // The error toast shows the VolleyError's own string form.
                Toast.makeText(getActivity(), "error: " + error, Toast.LENGTH_LONG).show();
            }

        });

        // A 25-second timeout with 0 retries, so the complaint is attempted once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private void parseJson(JSONObject jsonObject) {

        Log.v("response", jsonObject.toString());
        try {
            if (jsonObject.has("status")) {
                res_msg = jsonObject.getString("status");
                // Status is read as a string, so only the text "true" clears the form. Both
                // branches show the message field, and a missing message throws into the catch.
                if (res_msg.equals("true")) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    etName.setText("");
                    etPhone.setText("");
                    etPnr.setText("");
                    etRemark.setText("");
                }
                else {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }

            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The loader closes on every parsed answer, whether success, failure or JSON error.
        loader.cancel();

    }

    /**
     * Supplies the POST body; returning null means none is sent.
     */
    public JSONObject createJsonObejct() {
        return null;
    }


    /**
     * Callback for a host that wants Uri events from this fragment; onButtonPressed is its only
     * caller here.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
