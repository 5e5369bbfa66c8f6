/*
 * Runs the driver sign-up screen. On creation it shows a blocking loader and POSTs for the city
 * list; the response fills the static CityADapterList, and getCities copies the city names into
 * the static CityList that backs the city auto-complete. Typing a vendor code of three or more
 * characters triggers an availability lookup that shows a tick or a cross and sets check. The
 * continue button checks the fields in a fixed order, then sends every field as a URL-encoded GET
 * query to the sign-up script. On the exact success message, the returned driverCode is stored
 * under "UUID" and the Documents screen opens.
 */
package com.driver.funnflydriver.LoginRegisterSupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.DriverDocuments.Documents;
import com.driver.funnflydriver.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
    AutoCompleteTextView et_city;
    Spinner spCity;
    CustomLoader loader;
    private EditText etInviteCode, etPhone, etName, etLastName, etEmail, etPassword,etvendore;
    private EditText etCity;
    RelativeLayout rlContinue, rlBack;
    /**
     * url and res_msg are shared by the city and sign-up requests, so each holds whatever the most
     * recent request or response wrote into it.
     */
    String url, res_code, res_msg, city_id, city_name;
    Preferences pref;
    /**
     * Being static, CityList outlives the activity instance and is shared by all of them. onCreate
     * appends "Select City" to it each time it runs, and getCities clears and rebuilds it.
     */
    static ArrayList<String> CityList = new ArrayList<>();
    /**
     * Each map holds the "sNo" and "cityName" strings of one city from the city response, in
     * response order.
     */
    static ArrayList<HashMap<String, String>> CityADapterList = new ArrayList<>();
    ProgressBar progressBar;

    /**
     * Renders every entry, in both the closed view and the dropdown, through getCustomView, so the
     * two views always look the same.
     */
    public class adapter_spinner extends ArrayAdapter<String> {
        ArrayList<String> data;

        public adapter_spinner(Context context, int resource, ArrayList<String> ListData) {
            super(context, resource, ListData);
            data = ListData;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh spinner_textview row on every call without reusing convertView, and
         * writes the entry text at position into tv_spinner_name.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View row = inflater.inflate(R.layout.spinner_textview, parent, false);

            TextView label = (TextView) row.findViewById(R.id.tv_spinner_name);
            label.setText(data.get(position));


            // The "Select City" placeholder is drawn in grey_light so it stands apart from real
            // city names; the match is exact and case-sensitive.
            if (data.get(position).equals("Select City")) {
                label.setTextColor(getResources().getColor(R.color.grey_light));
            }


            return row;
        }
    }
    ImageView imageView;

    /**
     * Set true when the vendor lookup answers status true and false when it answers false; it
     * keeps only the result of the latest response.
     */
    boolean check = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etPhone = (EditText) findViewById(R.id.et_mobile);
        etName = (EditText) findViewById(R.id.et_fname);
        etLastName = (EditText) findViewById(R.id.et_lname);
        etPassword = (EditText) findViewById(R.id.et_password);
        etInviteCode = (EditText) findViewById(R.id.et_invitecode);
        etEmail = (EditText) findViewById(R.id.et_email);
        etvendore= (EditText) findViewById(R.id.et_vendorcode);
        progressBar = (ProgressBar) findViewById(R.id.vendercodeProgress);
        imageView = (ImageView) findViewById(R.id.ivverdor);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        et_city = (AutoCompleteTextView) findViewById(R.id.et_city);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rlContinue = (RelativeLayout) findViewById(R.id.rl_continue);
        pref = new Preferences(this);
        // The placeholder goes in before the city request, so the list has this one entry until
        // getCities replaces the contents.
        CityList.add("Select City");
        //check network connection
        if (Utils.isNetworkConnectedMainThred(Register.this)) {
            // The loader is made non-cancelable so the user cannot proceed while cities load;
            // parseJson1 or the request's error listener cancels it.
            loader.show();
            loader.setCancelable(false);
            Hit_getCity_Api();
        } else {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // The adapter is built over CityList, which parseJson1 later clears and refills through
        // getCities.
        ArrayAdapter<String> adapter_city = new ArrayAdapter<String>
                (this, R.layout.spinner_textview, CityList);

        // A threshold of 1 makes suggestions appear after the first typed character.
        et_city.setThreshold(1);
        et_city.setAdapter(adapter_city);

        // The AllCaps filter upper-cases input as it is typed, so the watcher and both requests
        // only ever see the upper-case code.
        etvendore.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        etvendore.addTextChangedListener(new Mytextwatcher());
        rlContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                String lname = etLastName.getText().toString();
                String mobile = etPhone.getText().toString();
                String mail = etEmail.getText().toString();
                String pass = etPassword.getText().toString();
                String vender=etvendore.getText().toString();
                String city = et_city.getText().toString();
                // The "Please fill the form" message appears only when vendor code, first name,
                // last name and mobile are all empty. If any one is filled, control falls through
                // to the per-field checks below.
                if (vender.isEmpty()&&name.isEmpty()&&lname.isEmpty()&&mobile.isEmpty()&&lname.isEmpty()){
                    Toast.makeText(Register.this, "Please fill the form", Toast.LENGTH_SHORT).show();
                }else {
                    // The checks run in this order, and the first failure stops the rest with a
                    // toast and focus: first name of 3+ characters, last name of 3+, email empty
                    // or valid, mobile of 10+, password of 4+, then a non-empty city. For example,
                    // first name "Al" (length 2) fails here.
                    if (name.isEmpty()||name.length()<3){
                        Toast.makeText(Register.this,"A proper name required",Toast.LENGTH_SHORT).show();
                        etName.requestFocus();
                    }else{
                        if (lname.isEmpty()||lname.length()<3){
                            Toast.makeText(Register.this,"Enter Your sur name",Toast.LENGTH_SHORT).show();
                            etLastName.requestFocus();
                        }else {
                            // An empty email is allowed. A non-empty one must match isValidEmail,
                            // otherwise the "Invalid Email" dialog is shown.
                            if (mail.equals("") || isValidEmail(mail)) {
                                // Only the length is checked, so any text of 10 or more characters
                                // passes.
                                if (!mobile.isEmpty()&&mobile.length()>=10){
                                    if (!pass.isEmpty()&&pass.length()>=4){
                                        // Any non-empty text passes, whether or not it matches one
                                        // of the suggested cities. A failure here shows a toast
                                        // but moves focus nowhere.
                                        if (et_city.getText().toString().isEmpty()){
                                            Toast.makeText(Register.this, "Enter Your Current City", Toast.LENGTH_SHORT).show();

                                        }else{
                                            //hitting sign-up api
                                            if (Utils.isNetworkConnectedMainThred(Register.this)) {
                                                loader.show();
                                                loader.setCancelable(false);
                                                Hit_SignUp_Api();
                                            } else {
                                                Toast.makeText(Register.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }else {
                                        Toast.makeText(Register.this,"Enter a password of minimum 4 characters ",Toast.LENGTH_SHORT).show();
                                        etPassword.requestFocus();
                                    }
                                } else {
                                    Toast.makeText(Register.this,"Enter a valid Mobile Number",Toast.LENGTH_SHORT).show();
                                    etPhone.requestFocus();
                                }
                            } else {
                                showAlertBox();
                                etEmail.requestFocus();
                            }


                        }
                    }

                }



            }

        });

    }


    /**
     * Only afterTextChanged does any work. It reacts to each completed edit of the vendor code
     * field.
     */
    private class Mytextwatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The previous tick or cross is hidden on every edit, so a stale result is never shown
            // for new text.
            imageView.setVisibility(View.GONE);
            // A lookup fires on every edit once the trimmed code reaches 3 characters. Typing
            // "ABCD" therefore sends one request for "ABC" and another for "ABCD".
            if (etvendore.getText().toString().trim().length() > 2) {
                progressBar.setVisibility(View.VISIBLE);
                if (Utils.isNetworkConnectedMainThred(Register.this)) {
                    venderAva();
                } else {

                    Toast.makeText(Register.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);

                }
            }
        }
    }


    /**
     * Sends a GET to driver-vendor-availability.php with the trimmed, URL-encoded code. The
     * boolean "status" in the reply chooses between the tick and the cross and sets check.
     */
    private void venderAva() {
        // A new request queue is created for each lookup.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String utl = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-vendor-availability.php?" + "vendorCode=" + Uri.encode(etvendore.getText().toString().trim());
        StringRequest json_request_vender = new StringRequest(Request.Method.GET, utl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if "status" is absent. The catch then only logs, leaving
                    // the progress bar hidden and the image hidden.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.tick);
                        check = true;

                    } else {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.cross);
                        check = false;

                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Register.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();
                // On a network error the progress bar becomes INVISIBLE and no tick or cross is
                // shown.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });


        // A 25-second timeout with 0 retries means each lookup is attempted exactly once.
        json_request_vender.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(json_request_vender);
    }


    /**
     * Rebuilds CityList from the "cityName" of each CityADapterList entry. Clearing first drops
     * the "Select City" placeholder, so two cities in the response yield a two-entry list.
     */
    public void getCities() {
        CityList.clear();
        for (int i = 0; i < CityADapterList.size(); i++) {
            CityList.add(CityADapterList.get(i).get("cityName"));
        }

    }

    /**
     * Sends all form fields as query parameters of a GET to driver-signup.php. Each field is
     * trimmed and passed through Uri.encode, except the device ID, which is appended as returned.
     * The reply is handed to parseJson.
     */
    private void Hit_SignUp_Api() {


        // An email that is empty after trimming has its field set to empty text before the URL is
        // built.
        if (etEmail.getText().toString().trim().equals("")){
            etEmail.setText("");
        }
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-signup.php?" +
                "vendorCode=" + Uri.encode(etvendore.getText().toString().trim()) + "&imei=" + Utils.getDeviceID(this) + "&firtName=" + Uri.encode(etName.getText().toString().trim())+"&lastName="+Uri.encode(etLastName.getText().toString().trim())+"&driverEmail="+Uri.encode(etEmail.getText().toString().trim())+
                "&mobile=" + Uri.encode(etPhone.getText().toString().trim()) + "&password=" + Uri.encode(etPassword.getText().toString().trim()) + "&cityName=" + Uri.encode(et_city.getText().toString().trim())+"&inviteCode="+Uri.encode(etInviteCode.getText().toString().trim())+"&submit=Submit";
        RequestQueue requestQueue = Volley.newRequestQueue(Register.this);
        // createJsonObejct returns null, so the request carries no body and every value travels in
        // the URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, createJsonObejct(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("reponse", "" + response);
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or parse failure cancels the loader and shows a generic
                        // toast; the form keeps its contents for another attempt.
                        loader.cancel();
                        Toast.makeText(getApplicationContext(), "Something Wrong ", Toast.LENGTH_LONG).show();
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding JsonObject Request to the requestQueue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fills a "Recruiter" object with the first name, the phone text and type "1", and logs it.
     * The method then returns null rather than that object.
     */
    public JSONObject createJsonObejct() {
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("username", etName.getText().toString());
            json.put("password", etPhone.getText().toString());
            json.put("type", "1");
            jsonObject.put("Recruiter", json);
            Log.v("jsonpd", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Treats only the exact message "Driver added successfully!" as success. Any other message is
     * shown as a toast, and a reply without "message" shows nothing. The loader is cancelled after
     * the try block, so it closes even when parsing throws.
     */
    private void parseJson(JSONObject jsonResponse) {

        Log.v("response", jsonResponse.toString());
        try {
            if (jsonResponse.has("message")) {
                res_msg = jsonResponse.getString("message");
                if (res_msg.equals("Driver added successfully!")) {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                    // A missing "data" object or "driverCode" throws here. The catch then skips
                    // saving the preference and opening the next screen, although the success
                    // toast has already been shown.
                    Log.v("response", jsonResponse.getJSONObject("data").getString("driverCode"));
                    pref.set("UUID", jsonResponse.getJSONObject("data").getString("driverCode"));
                    pref.commit();
                    // The Documents flag is set before startActivity so the new screen can read it
                    // when it starts.
                    Documents.docVerifyForNextPage = true;
                    startActivity(new Intent(Register.this, Documents.class));
                } else {

                    Toast.makeText(getApplicationContext(), " " + res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loader.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Shows a dialog without a title bar, using the alert_box layout with the text "Invalid
     * Email". The dialog closes on OK or, since it is cancelable, on back or an outside tap.
     */
    public void showAlertBox() {
        final Dialog dialog = new Dialog(Register.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_box);

        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        alert_text.setText("Invalid Email");

        final Button btnOk = (Button) dialog.findViewById(R.id.ok);
        btnOk.setText("OK");
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * POSTs to driver-city-multiple-use.php with the null body from createJsonObejct1, and passes
     * the reply to parseJson1. On error only the loader is cancelled, so CityList keeps the
     * "Select City" entry.
     */
    private void Hit_getCity_Api() {
        url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/driver-city-multiple-use.php";
        Log.v("reponse", "" + url);
        RequestQueue requestQueue = Volley.newRequestQueue(Register.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, createJsonObejct1(), new Response.Listener<JSONObject>() {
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
        // Adding JsonObject Request to the requestQueue
        requestQueue.add(jsonObjectRequest);
    }

    public JSONObject createJsonObejct1() {
        return null;
    }

    /**
     * Reads "status" with getString, so both a JSON boolean true and the string "true" compare
     * equal to "true". Only then is the "data" array turned into city maps. Any other status
     * value, such as "false", is shown as a toast.
     */
    private void parseJson1(JSONObject jsonResponse) {

        Log.v("response", jsonResponse.toString());
        try {
            if (jsonResponse.has("status")) {
                res_msg = jsonResponse.getString("status");
                if (res_msg.equals("true")) {

                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    // Clearing before the loop keeps a repeated response from doubling the
                    // entries.
                    CityADapterList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HashMap<String, String> list = new HashMap<String, String>();
                        // A city missing "sNo" or "cityName" throws. The maps added so far stay in
                        // CityADapterList, getCities is skipped, and CityList keeps its previous
                        // contents.
                        list.put("sNo", jsonObject.getString("sNo"));
                        list.put("cityName", jsonObject.getString("cityName"));
                        CityADapterList.add(list);
                    }
                    Log.d("listindata", String.valueOf(CityADapterList.size()));
                    getCities();
                } else {

                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loader.cancel();
    }
}
