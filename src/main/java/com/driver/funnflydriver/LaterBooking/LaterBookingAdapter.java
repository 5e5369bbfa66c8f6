/*
 * Abstract list adapter that draws each booking map from a shared list as one row showing PNR,
 * pickup and drop, date and time, fare, trip type and vehicle. Taps on a row's reject and detail
 * areas go to two listeners built once in the constructor. Each listener reads the row position
 * stored as the view's tag and passes it as a string to the subclass hooks RejectClick and
 * DetailClick. A subclass can then map that string back to an index in the same list.
 */
package com.driver.funnflydriver.LaterBooking;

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

public abstract class LaterBookingAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so getCount and getItem always reflect whatever the
     * caller has put in it.
     */
    ArrayList<HashMap<String, String>> laterBookingList = new ArrayList<HashMap<String, String>>();
    LayoutInflater inflater = null;
    Context context;
    /**
     * A single listener instance is shared by every row; the row it came from is known only
     * through the tapped view's tag.
     */
    public View.OnClickListener rejectListener;
    public View.OnClickListener detailListener;

    public LaterBookingAdapter(Context context, ArrayList<HashMap<String, String>> laterBookingList) {

        this.context = context;
        this.laterBookingList = laterBookingList;
        rejectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RejectClick(view, String.valueOf(view.getTag()));
            }
        };
        detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DetailClick(view, String.valueOf(view.getTag()));
            }
        };
    }

    @Override
    public int getCount() {
        return laterBookingList.size();
    }

    @Override
    public Object getItem(int i) {
        return laterBookingList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A row's id is simply its position in the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores the recycled convertView, so no views or
        // tags carry over from another position.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.later_booking_adapter, null);
        TextView tvPNR = (TextView) convertView.findViewById(R.id.tv_pnr);
        TextView tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
        TextView tvTo = (TextView) convertView.findViewById(R.id.tv_to);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tvFare = (TextView) convertView.findViewById(R.id.tv_fare);
        TextView tvTripType = (TextView) convertView.findViewById(R.id.tv_triptype);
        RelativeLayout rlReject = (RelativeLayout) convertView.findViewById(R.id.rl_reject);
        RelativeLayout rlDetail = (RelativeLayout) convertView.findViewById(R.id.rl_detail);
        TextView tvVehicle = (TextView) convertView.findViewById(R.id.tv_vehicle);
        String tripType = "";

        // Trip type codes map to labels, e.g. "3" becomes "Outstation"; any other code gives an
        // empty label. Each map must hold a tripType entry, because equals is called on that
        // value.
        if (laterBookingList.get(position).get("tripType").equals("1")) {
            tripType = "Transfer";
        } else if (laterBookingList.get(position).get("tripType").equals("2")) {
            tripType = "Local";
        } else if (laterBookingList.get(position).get("tripType").equals("3")) {
            tripType = "Outstation";
        } else if (laterBookingList.get(position).get("tripType").equals("4")) {
            tripType = "One way";
        } else {
            tripType = "";
        }
        tvPNR.setText(laterBookingList.get(position).get("PNR"));
        tvFrom.setText(laterBookingList.get(position).get("pickUpAddress"));
        tvTo.setText(laterBookingList.get(position).get("DropOffAddress"));
        // Date and time are joined with two spaces, e.g. "12-05-2020  10:30:00".
        tvDate.setText(laterBookingList.get(position).get("pickUpDate") + "  " + laterBookingList.get(position).get("pickUpTime"));
        tvFare.setText(laterBookingList.get(position).get("t_amount"));
        tvTripType.setText(tripType);
        tvVehicle.setText(laterBookingList.get(position).get("vehicle"));

        // The tag is the Integer position, so row 2 reaches the subclass as the string "2".
        rlReject.setTag(position);
        rlDetail.setTag(position);
        rlReject.setOnClickListener(rejectListener);
        rlDetail.setOnClickListener(detailListener);
        return convertView;
    }

    /**
     * Receives the tapped view and its row position as a decimal string.
     */
    protected abstract void RejectClick(View view, String tag);

    protected abstract void DetailClick(View view, String tag);

}
