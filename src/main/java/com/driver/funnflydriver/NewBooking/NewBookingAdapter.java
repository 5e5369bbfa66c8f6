/*
 * Shows a list of bookings, one string map per row, with PNR, addresses, date and time, fare, a
 * trip type label and vehicle. Each row's accept and reject areas carry the row position as a tag.
 * Two shared listeners turn a tap into a call to the abstract onNameClick or onCancelClick with
 * that position as text. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package com.driver.funnflydriver.NewBooking;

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

public abstract class NewBookingAdapter extends BaseAdapter {

    Context context;
    /**
     * Replaced by the constructor's argument, so the adapter reads the caller's own list instance.
     */
    ArrayList<HashMap<String, String>> newBookingList = new ArrayList<>();


    public View.OnClickListener clickListener;
    public View.OnClickListener cancell_listener;


    public NewBookingAdapter(Context context, ArrayList<HashMap<String, String>> newBookingList) {
        this.context=context;
        this.newBookingList=newBookingList;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNameClick(v, String.valueOf(v.getTag()));
            }
        };

        cancell_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v, String.valueOf(v.getTag()));
            }
        };

    }

    @Override
    public int getCount() {
        return newBookingList.size();
    }

    @Override
    public Object getItem(int i) {
        return newBookingList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {

        // A fresh row is inflated on every call and the passed-in view is not reused, so each row
        // gets its own tags and listener bindings.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newbooking_list_adapter, null);

        TextView tv_pnr = (TextView) view.findViewById(R.id.tv_pnr);
        TextView tv_from = (TextView) view.findViewById(R.id.tv_from);
        TextView tv_to = (TextView) view.findViewById(R.id.tv_to);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_fare = (TextView) view.findViewById(R.id.tv_fare);
        TextView tv_triptype = (TextView) view.findViewById(R.id.tv_triptype);
        TextView tv_vehicle = (TextView) view.findViewById(R.id.tv_vehicle);

        RelativeLayout rl_accept = (RelativeLayout) view.findViewById(R.id.rl_accept);
        RelativeLayout rl_reject = (RelativeLayout) view.findViewById(R.id.rl_reject);

        String booking_type = "";
        // Maps the tripType code to a label: "1" Transfer, "2" Local, "3" Outstation, "4" One way.
        // Any other code leaves the label empty. Every row map must hold a tripType entry, because
        // equals is called on it.
        if (newBookingList.get(i).get("tripType").equals("1")) {
            booking_type = "Transfer";
        } else if (newBookingList.get(i).get("tripType").equals("2")) {
            booking_type = "Local";
        } else if (newBookingList.get(i).get("tripType").equals("3")) {
            booking_type = "Outstation";
        }else if (newBookingList.get(i).get("tripType").equals("4")) {
            booking_type = "One way";
        }
        tv_pnr.setText(newBookingList.get(i).get("PNR"));
        tv_from.setText(newBookingList.get(i).get("pickUpAddress"));
        tv_to.setText(newBookingList.get(i).get("DropOffAddress"));
        tv_date.setText(newBookingList.get(i).get("pickUpDate") +"  " + newBookingList.get(i).get("pickUpTime"));
        tv_fare.setText(newBookingList.get(i).get("t_amount"));
        tv_triptype.setText(booking_type);
        tv_vehicle.setText(newBookingList.get(i).get("vehicle"));

        // The position is stored as an Integer tag and the listeners turn it into text with
        // String.valueOf. Position 3 reaches the callback as "3", which the subclass parses back
        // to index the same list.
        rl_accept.setTag(i);
        rl_reject.setTag(i);

        rl_accept.setOnClickListener(clickListener);
        rl_reject.setOnClickListener(cancell_listener);

        return view;
    }

    /**
     * Receives the tapped row's position as a decimal string.
     */
    protected abstract void onNameClick(View v, String cellNumber);

    protected abstract void onCancelClick(View v, String cellNumber);
}
