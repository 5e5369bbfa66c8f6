/*
 * Fetches the driver's cancelled bookings from the server and lists them. onCreateView shows a
 * loader and sends a GET request only when the network check passes; otherwise it shows a toast
 * and the list stays empty. A successful response goes to parseJson, which appends rows to
 * bookingList, attaches a new adapter over that list and hides the loader. The error callback only
 * logs and hides the loader. The back button hands control back to the hosting Container activity.
 */
package com.driver.funnflydriver.CancelledBooking;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Constants;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Container;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelledBookingPage extends Fragment implements View.OnClickListener {

    private RelativeLayout rlBack;
    private ListView CancelBookingListVIew;
    private SwipeRefreshLayout swipeContainer;
    /**
     * This list is shared between parsing and the adapter. Parsed rows are appended and nothing
     * here clears it, so each successful response adds to the rows already there.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<HashMap<String, String>>();
    int check = 0;
    Preferences pref;
    CancelledBookingAdapter cancelledBookingAdapter;
    String res_msg;
    String PNR_NO;
    String reason;
    String url;
    CustomLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cancelled_booking, container, false);
        pref = new Preferences(getActivity());
        // The loader uses a full-screen translucent theme and is cancelled in both the success and
        // the error paths.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        CancelBookingListVIew = (ListView) rootView.findViewById(R.id.listView);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            // With cancelable set to false, a back press cannot dismiss the loader; only the
            // request callbacks hide it.
            loader.setCancelable(false);
            Hit_Cancelled_Booking_Api();

        } else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }


    /**
     * Builds a fresh adapter over bookingList on each call and attaches it. The empty braces
     * subclass the abstract adapter.
     */
    public void cancelledBookingAdapter() {
        cancelledBookingAdapter = new CancelledBookingAdapter(getActivity(), bookingList) {
        };
        CancelBookingListVIew.setAdapter(cancelledBookingAdapter);
    }

    private void Hit_Cancelled_Booking_Api() {
        url = "http://" + Utils.getServerName(getActivity())
                + "/" + Utils.getIntermediatoryName(getActivity())
                + "/driver-cancelled-booking.php?"
                + "DriverUid=" + pref.get(Constants.UUID)
                + "&submit=" + "Submit";
        Log.v("hitPostJobApi", "" + url);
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
                        // For a non-zero error code, the code and the response body are logged as
                        // well. For code 0, only the detail is logged.
                        if (anError.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // Only the loader is hidden here; no message is shown, and the list keeps
                        // whatever it already held.
                        loader.cancel();
                    }
                });

    }

    private void parseJson(JSONObject response) {
        Log.v("response", "" + response.toString());
        // the screen was closed before the answer came
        if (getActivity() == null) {
            return;
        }


        try {
            // A response without a status key skips both branches and still reaches the adapter
            // setup below.
            if (response.has("status")) {
                res_msg = response.getString("status");

                // status is compared as the string "true". Any other value, such as "false", shows
                // the no-booking toast and adds no rows.
                if (res_msg.equals("true")) {
                    JSONArray jsonArray = response.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HashMap<String, String> hm = new HashMap<String, String>();
                        // Each data element must carry all nine keys. If, say, the third element
                        // lacks CancelReason, a JSONException stops the loop and the first two
                        // rows stay in the list.
                        hm.put("PNR", jsonObject.getString("PNR"));
                        hm.put("pickUpAddress", jsonObject.getString("pickUpAddress"));
                        hm.put("pickUpDate", jsonObject.getString("pickUpDate"));
                        hm.put("pickUpTime", jsonObject.getString("pickUpTime"));
                        hm.put("noOfPassenger", jsonObject.getString("noOfPassenger"));
                        hm.put("DropOffAddress", jsonObject.getString("DropOffAddress"));
                        hm.put("tripType", jsonObject.getString("tripType"));
                        hm.put("CancelReason", jsonObject.getString("CancelReason"));
                        hm.put("DriverCancelDate", jsonObject.getString("DriverCancelDate"));

                        bookingList.add(hm);
                    }
                } else {
                    Toast.makeText(getActivity(), "No Booking Available.", Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            // A parse error shows the exception message but does not skip the adapter setup below.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        // Every path that gets past the activity check reaches this point, so the list is rebound
        // even after an error or an empty answer.
        cancelledBookingAdapter();
        loader.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back asks the host Container to display view 0, calls its degaultSettings and makes
            // its header visible again. The cast throws ClassCastException if the host activity is
            // not a Container.
            case R.id.rl_back:

                ((Container) getActivity()).displayView(0);
                ((Container) getActivity()).degaultSettings();
                ((Container) getActivity()).rlHeader.setVisibility(View.VISIBLE);

                break;

        }
    }

}
