/*
 * Fetches this driver's new bookings from the server with a GET request, parses the JSON reply
 * into bookingList and shows it through an anonymous NewBookingAdapter. Tapping accept sends an
 * accept request for that row's PNR. Tapping reject opens a dialog where a reason must be picked
 * before a reject request is sent. When the server answers with its success message, the list is
 * cleared and fetched again. The click handlers and request builders communicate through shared
 * fields: PNR_NO and reason are set before a request reads them. The check flag decides whether a
 * reply creates the adapter or only refreshes it.
 */
package com.driver.funnflydriver.NewBooking;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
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

public class NewBookingPage extends Fragment {

    CustomLoader loader;
    /**
     * PNR_NO is set by a row tap and reason by the dialog's radio buttons; the request builders
     * read both. url and res_msg are overwritten by each request and reply.
     */
    String res_msg,url,reason,PNR_NO;
    Preferences pref;
    private ListView newBookingListVIew;
    private SwipeRefreshLayout swipeContainer;
    /**
     * One list instance is cleared and refilled in place, so any adapter built over it sees the
     * new rows after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<>();
    NewBookingAdapter newBookingAdapter;
    /**
     * Stays 0 until the first booking reply has created the adapter, then becomes 1.
     */
    int check = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_booking_page, container,
                false);

        pref = new Preferences(getActivity());
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        newBookingListVIew = (ListView) view.findViewById(R.id.listView);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);
        Container.headerText.setText("New Bookings");

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    bookingList.clear();
                    Hit_New_Booking_Api();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        ((Container)getActivity()).changesForNew();
        // This second listener is the one that stays attached, because setOnRefreshListener keeps
        // only the last listener given.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    bookingList.clear();
                    // the list is told its rows were emptied before the new ones come
                    if (newBookingAdapter != null) {
                        newBookingAdapter.notifyDataSetChanged();
                    }
                    Hit_New_Booking_Api();
                } else {
                    // Offline, the spinner is stopped here, since no reply will arrive to stop it.
                    swipeContainer.setRefreshing(false);
                    Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first load runs as soon as the view is built; its reply creates the adapter.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            loader.setCancelable(false);
            Hit_New_Booking_Api();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Builds a new adapter over the shared bookingList and attaches it, replacing any previous
     * one. It is called on the first booking reply and after every accept or reject reply.
     */
    private void newBookingAdapter() {

        newBookingAdapter = new NewBookingAdapter(getActivity(), bookingList) {
            @Override
            protected void onNameClick(View v, String cellNumber) {
                // The tag text is parsed back to the row index, e.g. "2" gives the third map. That
                // row's PNR is stored for Hit_Accept_Booking_Api to put in its URL.
                PNR_NO = bookingList.get(Integer.parseInt(cellNumber)).get("PNR");
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Accept_Booking_Api();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelClick(View v, String cellNumber) {
                // The PNR is stored now, but no request is sent until a reason is chosen in the
                // dialog.
                PNR_NO = bookingList.get(Integer.parseInt(cellNumber)).get("PNR");
                showCancellDialog();
            }
        };
        newBookingListVIew.setAdapter(newBookingAdapter);
    }

    public void showCancellDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.reject_layout);

        final RelativeLayout btnDontReject = (RelativeLayout) dialog.findViewById(R.id.rl_dontreject);
        RelativeLayout btnReject = (RelativeLayout) dialog.findViewById(R.id.rl_reject);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) dialog.findViewById(i);
                String text = radioButton.getText().toString();
                // All whitespace is removed because the reason is appended to the reject URL as
                // is. A label such as "Too far" is sent as "Toofar".
                reason = text.replaceAll("\\s+", "");
            }
        });

        btnDontReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    // -1 means no radio button is checked, so the request is refused until one is
                    // chosen.
                    if (radioGroup.getCheckedRadioButtonId() == -1) {
                        Toast.makeText(getActivity(), "Select an Appropriate Reason", Toast.LENGTH_SHORT).show();
                    } else {

                        loader.show();
                        loader.setCancelable(false);
                        Hit_Reject_Booking_Api();
                        // The dialog closes right after the request starts; the reply is handled
                        // in parseJson2.
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    private void Hit_Accept_Booking_Api() {
        // acceptvalue=1 marks an accept, and the reason parameter is sent empty.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity())
                + "/driver-accept-booking.php?" + "pnrno=" + PNR_NO
                + "&DriverUid=" + pref.get("UUID") + "&acceptvalue=1" +"&reason=" + "&submit=Submit";

        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson1(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A zero code means no server response was received, so there is no body
                        // to log, only the detail.
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        loader.cancel();
                        // Unlike the reject request, an accept failure also shows its detail to
                        // the user.
                        Toast.makeText(getActivity(), "Error: " + anError.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Only the exact text "Booking Accepted." counts as success; any other message is just shown.
     */
    private void parseJson1(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                res_msg = response.getString("message");

                if (res_msg.equals("Booking Accepted.")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    bookingList.clear();
                    loader.show();
                    loader.setCancelable(false);
                    Hit_New_Booking_Api();
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // This runs on every outcome, including replies with no message key. After a success the
        // new adapter is attached over the just-cleared list, so the rows disappear until the
        // refetch fills them. Because check is already 1, the refetch then notifies this newest
        // adapter.
        newBookingAdapter();
        // This cancel also closes the loader shown above for the refetch, without waiting for that
        // reply.
        loader.cancel();
    }

    private void Hit_Reject_Booking_Api() {
        // acceptvalue=2 marks a reject, and the reason chosen in the dialog is appended.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity())
                + "/driver-accept-booking.php?" + "pnrno=" + PNR_NO
                + "&DriverUid=" + pref.get("UUID") + "&acceptvalue=2" +"&reason=" + reason + "&submit=Submit";

        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson2(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // On failure only the loader is closed; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Same flow as parseJson1, but success is the exact text "Cancellation Reason Updated.".
     */
    private void parseJson2(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("message")) {
                res_msg = response.getString("message");

                if (res_msg.equals("Cancellation Reason Updated.")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    bookingList.clear();
                    loader.show();
                    loader.setCancelable(false);
                    Hit_New_Booking_Api();
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        newBookingAdapter();
        loader.cancel();
    }

    private void Hit_New_Booking_Api() {
        // The driver is identified by the UUID kept in Preferences; the reply is handled by
        // parseCheckAadhaarJson.
        url = "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity())
                + "/driver-new-booking.php?" + "DriverUid=" + pref.get("UUID") + "&submit=Submit";

        Log.v("hitPostJobApi", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseCheckAadhaarJson(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // Both the pull-to-refresh spinner and the loader are stopped, since
                        // either may have started this request.
                        swipeContainer.setRefreshing(false);
                        loader.cancel();
                    }
                });
    }

    private void parseCheckAadhaarJson(JSONObject response) {
        // The list is cleared before anything else, so a reply never stacks on rows from an
        // earlier fetch.
        bookingList.clear();
        Log.v("response", response.toString());
        // the screen was closed before the answer came
        if (getActivity() == null) {
            // This return skips the code below, so the spinner and loader are not stopped here.
            return;
        }

        try {
            if (response.has("status")) {
                res_msg = response.getString("status");
                // The status value is compared as text; only "true" fills the list.
                if (res_msg.equals("true")) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Every element must have all nine keys. A missing key throws JSONException,
                    // which ends the loop and keeps only the rows added before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        HashMap<String, String> mp = new HashMap<>();
                        mp.put("PNR", obj.getString("PNR"));
                        mp.put("pickUpAddress", obj.getString("pickUpAddress"));
                        mp.put("pickUpDate", obj.getString("pickUpDate"));
                        mp.put("pickUpTime", obj.getString("pickUpTime"));
                        mp.put("noOfPassenger", obj.getString("noOfPassenger"));
                        mp.put("DropOffAddress", obj.getString("DropOffAddress"));
                        mp.put("tripType", obj.getString("tripType"));
                        mp.put("t_amount", obj.getString("t_amount"));
                        mp.put("vehicle", obj.getString("vehicle"));
                        bookingList.add(mp);

                    }

                } else {
                    // On any other status the list stays empty.
                    Toast.makeText(getActivity(), "No Booking Available.", Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The first reply creates and attaches the adapter. Later replies only notify the current
        // adapter, which reads the same bookingList instance.
        if (check == 0) {
            newBookingAdapter();
            check++;
        } else {

            newBookingAdapter.notifyDataSetChanged();
        }
        // Every reply path that gets past the activity check ends here and closes both indicators.
        swipeContainer.setRefreshing(false);
        loader.cancel();

    }
}
