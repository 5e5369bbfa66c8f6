/*
 * Binds a list of cancelled bookings to list rows, where each booking is a map of string fields.
 * Each row shows the PNR, the pickup and drop-off addresses, the pickup date, the cancel reason
 * and a trip-type label derived from a numeric code. The class is abstract, so the list page
 * creates it as an empty anonymous subclass.
 */
package com.driver.funnflydriver.CancelledBooking;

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

public abstract class CancelledBookingAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's list and keeps that same object, so
     * rows reflect whatever the list holds when the adapter is asked to draw.
     */
    ArrayList<HashMap<String, String>> cancelledBookingList = new ArrayList<HashMap<String, String>>();
    Context context;

    public CancelledBookingAdapter(Context context,
                          ArrayList<HashMap<String, String>> cancelledBookingList) {
        super();
        this.context = context;
        this.cancelledBookingList = cancelledBookingList;

    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list gives an empty ListView.
        return cancelledBookingList.size();
    }

    @Override
    public Object getItem(int position) {
        return cancelledBookingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because rows carry no stable key of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // A new row is inflated on every call, and the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.cancelled_booking_adapter, null);

        final TextView tv_from = (TextView) view
                .findViewById(R.id.tv_from);
        final TextView tv_to = (TextView) view
                .findViewById(R.id.tv_to);
        final TextView tv_date = (TextView) view
                .findViewById(R.id.tv_date);
        final TextView tv_fare = (TextView) view
                .findViewById(R.id.tv_fare);
        final TextView tv_triptype = (TextView) view
                .findViewById(R.id.tv_triptype);
        final TextView tv_pnr = (TextView) view
                .findViewById(R.id.tv_pnr);


        final RelativeLayout rl_accept = (RelativeLayout) view.findViewById(R.id.rl_accept);
        final RelativeLayout rl_reject = (RelativeLayout) view.findViewById(R.id.rl_reject);

        // The tripType code is mapped to a label: "1" gives Transfer, "2" Local, "3" Outstation
        // and "4" One way. Any other code, for example "5", leaves the label empty.
        String TripType = "";

        if (cancelledBookingList.get(position).get("tripType").equals(
                "1")) {

            TripType = "Transfer";

        } else if (cancelledBookingList.get(position).get("tripType").equals(
                "2")) {

            TripType = "Local";

        } else if (cancelledBookingList.get(position).get("tripType").equals(
                "3")) {

            TripType = "Outstation";

        } else if (cancelledBookingList.get(position).get("tripType").equals(
                "4")) {

            TripType = "One way";

        }


        tv_pnr.setText(cancelledBookingList.get(position).get("PNR"));
        tv_from.setText(cancelledBookingList.get(position).get("pickUpAddress"));
        tv_to.setText(cancelledBookingList.get(position).get("DropOffAddress"));
        tv_date.setText(cancelledBookingList.get(position).get("pickUpDate"));
        // The view named tv_fare shows the booking's cancel reason, not a fare.
        tv_fare.setText(cancelledBookingList.get(position).get("CancelReason"));
        tv_triptype.setText(TripType);

        return view;
    }
}
