/*
 * Shows the fare breakdown for one past booking and can open a route map for it. When the view is
 * created, the fragment fetches the booking by the static PNR_No. parseJson stores the result as
 * the only entry of the static detailList, and setValues fills the text fields from the entry at
 * the static position index. Tapping the find-route area fetches pickup and drop coordinates, and
 * parseJson1 places them in FindRoute's static fields before starting that activity. The back area
 * switches the container to screen 2 and restores its header, which onCreateView hides.
 */
package com.driver.funnflydriver.OldBooking;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.driver.funnflydriver.FindRoute;
import com.driver.funnflydriver.R;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OldBookingDetailPage extends Fragment implements View.OnClickListener{

	private RelativeLayout rlFindRoute,rlBack;

	private TextView tvPickup,tvDrop,tvDate,tvDAys,tvFarepkm,tvMinkm,tvMinHr,tvNightCharge,tvAllounce,tvStateTax,tvName,tvPassenger,
	tvEmail,tvPhone,tvPnr,tv_total,tv_ExtraHours,tv_NoOfDays,tv_tolltax,tv_otherCharges,tv_advance,tv_amountToPay,tv_parking,tv_serviceTax;

	CustomLoader loader;
	Preferences pref;
	String url, res_msg;

	/**
	 * The list is shared across instances. parseJson clears it and adds at most one booking, so
	 * with position at its default "0", setValues reads that booking.
	 */
	public static ArrayList<HashMap<String, String>> detailList = new ArrayList<HashMap<String, String>>();

	/**
	 * PNR_No must be set before onCreateView runs, because both requests build their URL from it.
	 * position is parsed as an int index into detailList.
	 */
	public static String PNR_No, position = "0", cancel_date="", cancel_reason="";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.booking_detail_page,
				container, false);
		loader = new CustomLoader(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		pref = new Preferences(getActivity());

		tvPickup = (TextView) rootView.findViewById(R.id.tv_pickup);
		tvDrop = (TextView) rootView.findViewById(R.id.tv_drop);
		tvDate = (TextView) rootView.findViewById(R.id.tv_date);
		tvDAys = (TextView) rootView.findViewById(R.id.tv_days);
		tvFarepkm = (TextView) rootView.findViewById(R.id.tv_fare);
		tvMinkm = (TextView) rootView.findViewById(R.id.tv_minkm);
		tvMinHr = (TextView) rootView.findViewById(R.id.tv_minhr);
		tvNightCharge = (TextView) rootView.findViewById(R.id.tv_nightcharge);
		tvAllounce = (TextView) rootView.findViewById(R.id.tv_allounce);
		tvStateTax = (TextView) rootView.findViewById(R.id.tv_statetax);
		tvName = (TextView) rootView.findViewById(R.id.tv_name);
		tvPassenger = (TextView) rootView.findViewById(R.id.tv_passenger);
		tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
		tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
		tvPnr = (TextView) rootView.findViewById(R.id.tv_pnr);
		tv_total = (TextView) rootView.findViewById(R.id.tv_total);
		tv_ExtraHours = (TextView) rootView.findViewById(R.id.tv_ExtraHours);
		tv_NoOfDays = (TextView) rootView.findViewById(R.id.tv_NoOfDays);
		tv_serviceTax = (TextView) rootView.findViewById(R.id.tv_serviceTax);
		tv_tolltax = (TextView) rootView.findViewById(R.id.tv_tolltax);
		tv_otherCharges = (TextView) rootView.findViewById(R.id.tv_otherCharges);
		tv_advance = (TextView) rootView.findViewById(R.id.tv_advance);
		tv_amountToPay = (TextView) rootView.findViewById(R.id.tv_amountToPay);
		tv_parking = (TextView) rootView.findViewById(R.id.tv_parking);


		rlFindRoute = (RelativeLayout) rootView.findViewById(R.id.rl_findroute);
		rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back);

		rlBack.setOnClickListener(this);
		((Container)getActivity()).rlHeader.setVisibility(View.GONE);

		// The loader is shown only when a request is actually sent. It is non-cancelable, so it
		// stays up until parseJson or the error listener cancels it.
		if (Utils.isNetworkConnectedMainThred(getActivity())) {
			loader.show();
			loader.setCancelable(false);
			Hit_Get_Detail_Api();
		} else {
			Toast.makeText(getActivity(),
					"No Internet Connection.", Toast.LENGTH_SHORT).show();
		}

		rlFindRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (Utils.isNetworkConnectedMainThred(getActivity())) {
					loader.show();
					loader.setCancelable(false);
					Hit_Get_Coordinate_Api();
				} else {
					Toast.makeText(getActivity(),
							"No Internet Connection.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		return rootView;
	}

	private void Hit_Get_Detail_Api() {
		// The PNR travels in the query string. The request body comes from createJsonObejct1,
		// which returns null, so the POST carries no JSON body.
		url = "http://"+ Utils.getServerName(getActivity()) +"/"+Utils.getIntermediatoryName(getActivity())+"/driver-booking-fare-details.php?pnrno="+PNR_No+"&submit=Submit";

		Log.v("url",""+url);
		// Each call creates a new Volley request queue.
		RequestQueue queue = Volley.newRequestQueue(getActivity());

		JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST,
				url, createJsonObejct1(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.v("reponse",""+response);
						parseJson(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the loader is dismissed with no message, and the fields stay empty.
				loader.cancel();
			}
		});

		// A 25-second timeout with zero retries means a slow server fails after one attempt
		// instead of the request being repeated.
		jsonobj.setRetryPolicy(new DefaultRetryPolicy(25 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsonobj);
	}

	public JSONObject createJsonObejct1() {
		return null;
	}

	private void parseJson(JSONObject response) {
		Log.v("response", response.toString());

		try {
			if (response.has("status")) {
				res_msg = response.getString("status");
				// The list is cleared whenever the response has a status, so a booking from an
				// earlier visit is not shown.
				detailList.clear();
				// data is read before status is compared. A response without data therefore goes
				// to the JSONException handler even when status is not "true".
				JSONObject jObj = response.getJSONObject("data");


				if (res_msg.equals("true")) {
					HashMap<String, String> item = new HashMap<String, String>();

					// Every key is required, because getString throws JSONException if one is
					// absent. The catch then shows that error, and detailList stays empty because
					// the item is added only after all the puts.
					item.put("PNR", jObj.getString("PNR"));
					item.put("travellerName", jObj.getString("travellerName"));
					item.put("mobile", jObj.getString("mobile"));
					item.put("email", jObj.getString("email"));
					item.put("PickupCity", jObj.getString("PickupCity"));
					item.put("pickUpAddress", jObj.getString("pickUpAddress"));
					item.put("DropOffAddress", jObj.getString("DropOffAddress"));
					item.put("distance", jObj.getString("distance"));
					item.put("pickUpDate", jObj.getString("pickUpDate"));
					item.put("pickUpTime", jObj.getString("pickUpTime"));
					item.put("noOfPassenger", jObj.getString("noOfPassenger"));
					item.put("tripType", jObj.getString("tripType"));
					item.put("mode", jObj.getString("mode"));
					item.put("advancePayment", jObj.getString("advancePayment"));
					item.put("t_amount", jObj.getString("t_amount"));
					item.put("drivername", jObj.getString("drivername"));
					item.put("DriverMobile", jObj.getString("DriverMobile"));
					item.put("VehicleNo", jObj.getString("VehicleNo"));
					item.put("vehicle", jObj.getString("vehicle"));
					item.put("identityType", jObj.getString("identityType"));
					item.put("identity", jObj.getString("identity"));
					item.put("fixedFare", jObj.getString("fixedFare"));
					item.put("minKm", jObj.getString("minKm"));
					item.put("driverCharge", jObj.getString("driverCharge"));
					item.put("farePerKm", jObj.getString("farePerKm"));
					item.put("stateEntryTax", jObj.getString("stateEntryTax"));
					item.put("days", jObj.getString("days"));
					item.put("nightCharge", jObj.getString("nightCharge"));

					item.put("minHours", jObj.getString("minHours"));
					item.put("perHourCharge", jObj.getString("perHourCharge"));
					item.put("serviceTax", jObj.getString("serviceTax"));
					item.put("travelMinutes", jObj.getString("travelMinutes"));
					item.put("waitingTime", jObj.getString("waitingTime"));
					item.put("waitingTimeCharge", jObj.getString("waitingTimeCharge"));
					item.put("perMinuteCharge", jObj.getString("perMinuteCharge"));
					item.put("via", jObj.getString("via"));

					item.put("extraHours", jObj.getString("extraHours"));

					item.put("tolltax", jObj.getString("tolltax"));
					item.put("othercharge", jObj.getString("othercharge"));
					item.put("advancePayment", jObj.getString("advancePayment"));
					item.put("parking", jObj.getString("parking"));





					detailList.add(item);

				} else {
					// Shown whenever status is anything other than "true", with the same text the
					// coordinate lookup uses.
					Toast.makeText(getActivity(),
							"No Coordinates Available.", Toast.LENGTH_LONG).show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					"Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		// Nothing to show when the server returned no booking
		if (!detailList.isEmpty()) {
			setValues();
		}
		// Reached after a successful response and after a JSON error alike, so the loader is
		// dismissed once the response is handled.
		loader.cancel();
	}

	private void setValues() {

		Date time = null;
		// Every field is read from the entry at position. With the list holding one booking,
		// position must be "0".
		String strTime = detailList.get(Integer.parseInt(position)).get("pickUpTime");

		// pickUpTime arrives as 24-hour HH:mm:ss. If parsing fails, the stack trace is printed and
		// time stays null.
		DateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
		try {
			time = inputFormat.parse(strTime);                 // parse input
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// For example, "14:05:00" parses and formats as "2:05PM", which becomes "2:05pm" after
		// toLowerCase when the date line is built.
		DateFormat outputFormat = new SimpleDateFormat("h:mma");
		if(detailList.get(Integer.parseInt(position)).get("tripType").equals("1")) {

		} else if(detailList.get(Integer.parseInt(position)).get("tripType").equals("2")) {

		} else if(detailList.get(Integer.parseInt(position)).get("tripType").equals("3")) {


		} else if(detailList.get(Integer.parseInt(position)).get("tripType").equals("4")) {

		}




		tvPnr.setText(detailList.get(Integer.parseInt(position)).get("PNR"));
		tvName.setText(detailList.get(Integer.parseInt(position)).get("travellerName"));
		tvPhone.setText(detailList.get(Integer.parseInt(position)).get("mobile"));
		tvEmail.setText(detailList.get(Integer.parseInt(position)).get("email"));
		tvPassenger.setText(detailList.get(Integer.parseInt(position)).get("noOfPassenger"));
		tvPickup.setText(detailList.get(Integer.parseInt(position)).get("pickUpAddress"));
		tvDrop.setText(detailList.get(Integer.parseInt(position)).get("DropOffAddress"));

		tvDate.setText(detailList.get(Integer.parseInt(position)).get("pickUpDate")+ "  "+outputFormat.format(time).toLowerCase());
		tvDAys.setText(detailList.get(Integer.parseInt(position)).get("days"));
		tvFarepkm.setText(detailList.get(Integer.parseInt(position)).get("farePerKm"));
		tvMinkm.setText(detailList.get(Integer.parseInt(position)).get("minKm"));
		tvMinHr.setText(detailList.get(Integer.parseInt(position)).get("minHours"));
		tvNightCharge.setText(detailList.get(Integer.parseInt(position)).get("nightCharge"));
		tvAllounce.setText(detailList.get(Integer.parseInt(position)).get("driverCharge"));
		tvStateTax.setText(detailList.get(Integer.parseInt(position)).get("stateEntryTax"));
		tv_total.setText(detailList.get(Integer.parseInt(position)).get("t_amount"));
		tv_ExtraHours.setText(detailList.get(Integer.parseInt(position)).get("extraHours"));
		tv_NoOfDays.setText(detailList.get(Integer.parseInt(position)).get("days"));
		tv_parking.setText(detailList.get(Integer.parseInt(position)).get("parking"));

		tv_serviceTax.setText(detailList.get(Integer.parseInt(position)).get("serviceTax"));
		tv_tolltax.setText(detailList.get(Integer.parseInt(position)).get("tolltax"));
		tv_otherCharges.setText(detailList.get(Integer.parseInt(position)).get("othercharge"));
		tv_advance.setText(detailList.get(Integer.parseInt(position)).get("advancePayment"));
		// The amount due is total minus advance, computed with BigDecimal from the displayed text
		// so decimal fares keep their scale. For example, "1500.50" minus "500" gives "1000.50".
		// Both values must be plain numeric strings, or the BigDecimal constructor throws
		// NumberFormatException.
		BigDecimal diff = new BigDecimal(tv_total.getText().toString().trim()).subtract(new BigDecimal(tv_advance.getText().toString().trim()));
		tv_amountToPay.setText(diff.toString());
	}

	private void Hit_Get_Coordinate_Api() {
		// Uses the same server and intermediary path as the detail request, but a different
		// endpoint that returns coordinates for the PNR. createJsonObejct also returns null, so
		// again no body is sent.
		url = "http://"+ Utils.getServerName(getActivity()) +"/"+Utils.getIntermediatoryName(getActivity())+"/driver-booking-source-destination-cordinates.php?pnrno="+PNR_No+"&submit=Submit";

		Log.v("reponse",""+url);
		RequestQueue queue = Volley.newRequestQueue(getActivity());

		JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST,
				url, createJsonObejct(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.v("reponse",""+response);
						parseJson1(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// As with the detail request, a failure only dismisses the loader, and the map is
				// not opened.
				loader.cancel();
			}
		});

		// The same 25-second, no-retry policy as the detail request.
		jsonobj.setRetryPolicy(new DefaultRetryPolicy(25 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsonobj);
	}

	public JSONObject createJsonObejct() {
		return null;
	}

	private void parseJson1(JSONObject response) {
		Log.v("response", response.toString());

		try {
			if (response.has("status")) {
				res_msg = response.getString("status");
				if (res_msg.equals("true")) {

					HashMap<String, String> item = new HashMap<String, String>();

					// Here the two values are read from the top level of the response, not from a
					// data object as in parseJson.
					item.put("pickUpAddress", response.getString("pickUpAddress"));
					item.put("DropOffAddress", response.getString("DropOffAddress"));

					// Both values are "lat,lng" pairs
					String[] startCor = item.get("pickUpAddress").split(",");
					// For example, "28.61,77.20" splits into {"28.61", "77.20"}. A value without a
					// comma yields one element, so reading index 1 throws, and the catch shows a
					// toast instead of opening the map.
					String[] endCor = item.get("DropOffAddress").split(",");


					try {
						// FindRoute takes its endpoints from these static fields, so both are
						// assigned before the activity is started.
						FindRoute.source = new LatLng(Double.parseDouble(startCor[0]), Double.parseDouble(startCor[1]));
						FindRoute.destination = new LatLng(Double.parseDouble(endCor[0]), Double.parseDouble(endCor[1]));
						startActivity(new Intent(getActivity(), FindRoute.class));
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(),
								"Location Cannot be shown", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"No Coordinates Available.", Toast.LENGTH_LONG).show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					"Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		// Runs after both the success path and the JSON error path, so the loader does not stay on
		// screen once a response is handled.
		loader.cancel();
	}

	@Override
	public void onClick(View v) {
		// Only the back area is registered with this listener. The find-route area has its own
		// anonymous listener.
		if(v.getId() == R.id.rl_back)
		{
			Container mContainer = (Container) getActivity();
			// Asks the container activity to display view 2, then makes the header visible again,
			// reversing what onCreateView did.
			mContainer.displayView(2);
			Container.rlHeader.setVisibility(View.VISIBLE);

		}
	}
}
