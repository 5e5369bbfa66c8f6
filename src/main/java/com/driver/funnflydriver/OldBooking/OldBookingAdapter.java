/*
 * Binds a list of past bookings, each held as a string map, to list rows showing PNR, pickup and
 * drop addresses, pickup date and time, fare, trip type and vehicle. A subclass supplies
 * onNameClick. One shared listener is attached to each row's detail area, and that area carries
 * its row index as a tag, so a tap reaches onNameClick with the index as a string.
 */
package com.driver.funnflydriver.OldBooking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.funnflydriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class OldBookingAdapter extends BaseAdapter {

	// Declare Variables

	Context context;

	/**
	 * The constructor replaces this empty default with the caller's list object itself, not a
	 * copy.
	 */
	ArrayList<HashMap<String, String>> oldBookingList = new ArrayList<HashMap<String, String>>();

	public View.OnClickListener clickListener;

	public OldBookingAdapter(Context context, ArrayList<HashMap<String, String>> detailList) {
		this.context = context;
		this.oldBookingList = detailList;

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the row index set in getView, so the Integer 3 arrives here as "3".
				onNameClick(v, String.valueOf(v.getTag()));

			}
		};

	}

	protected abstract void onNameClick(View v, String position);

	@Override
	public int getCount() {
		return oldBookingList.size();
	}

	@Override
	public Object getItem(int position) {
		return oldBookingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		// A new row is inflated on every call, and the recycled view passed in is not reused.
		view = inflater.inflate(R.layout.oldbooking_list_adapter, null);

		String tripType = "";
		// Trip type codes "1" to "4" map to labels. Any other code leaves the label empty.
		if(oldBookingList.get(i).get("tripType").equals("1"))
			tripType = "Transfer";
		else if(oldBookingList.get(i).get("tripType").equals("2"))

			tripType = "Local";

		else if(oldBookingList.get(i).get("tripType").equals("3"))

			tripType = "Outstation";
		else if(oldBookingList.get(i).get("tripType").equals("4"))
			tripType= "One way";






		TextView t_pnr = (TextView) view.findViewById(R.id.tv_pnr);


		TextView tv_from = (TextView) view.findViewById(R.id.tv_from);

		TextView tv_to = (TextView) view.findViewById(R.id.tv_to);

		TextView tv_date= (TextView) view.findViewById(R.id.tv_date);

		TextView tv_fare = (TextView) view.findViewById(R.id.tv_fare);
		TextView tv_ttype = (TextView) view.findViewById(R.id.tv_triptype);

		TextView tv_vehicle = (TextView) view.findViewById(R.id.tv_vehicle);

		RelativeLayout rl_detail = (RelativeLayout) view.findViewById(R.id.rl_detail);
		t_pnr.setText(oldBookingList.get(i).get("PNR"));

		tv_from.setText(oldBookingList.get(i).get("pickUpAddress"));
		tv_to.setText(oldBookingList.get(i).get("DropOffAddress"));

		tv_date.setText(oldBookingList.get(i).get("pickUpDate")+"  "+oldBookingList.get(i).get("pickUpTime"));
		tv_fare.setText(oldBookingList.get(i).get("t_amount"));
		tv_ttype.setText(tripType);
		tv_vehicle.setText(oldBookingList.get(i).get("vehicle"));






		// Tagging with the index is how the single shared listener tells the rows apart.
		rl_detail.setTag(i);
		rl_detail.setOnClickListener(clickListener);




		
		return view;
	}



}
