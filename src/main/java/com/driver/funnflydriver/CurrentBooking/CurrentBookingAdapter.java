/*
 * Shows the driver's current bookings as list rows and sends row taps to subclass hooks. Each
 * booking is a map of string fields that getView reads to fill labels and a trip-type name. A
 * stored preference holding a row index picks which row shows the stop button instead of start.
 * The constructor builds four listeners once and every row shares them. Each row's views are
 * tagged with the row position so those listeners can tell the abstract hooks which booking was
 * tapped.
 */
package com.driver.funnflydriver.CurrentBooking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Holder;
import com.driver.funnflydriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class  CurrentBookingAdapter extends BaseAdapter {

    /**
     * Each entry is one booking, keyed by fields such as "PNR", "tripType" and "pickUpAddress",
     * and the list size is the row count.
     */
    ArrayList<HashMap<String, String>> currentBookingList = new ArrayList<>();
    Context context;
    public View.OnClickListener clickListener;
    Holder holder;
    Preferences pref;
    /**
     * Built once in the constructor and attached to every row, so they carry no row state of their
     * own and rely on the view's tag.
     */
    public View.OnClickListener rejectlistener,startlistener,stoplistener;

    public CurrentBookingAdapter(Context context, ArrayList<HashMap<String, String>> currentBookingList) {
        this.context = context;
        this.currentBookingList = currentBookingList;
        pref = new Preferences(context);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is the Integer position set in getView, so String.valueOf gives text
                // such as "3" that subclasses must parse back to an index.
                onNameClick(v, String.valueOf(v.getTag()));
            }
        };
        rejectlistener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                rejectClick(v, String.valueOf(v.getTag()));
            }
        };

        startlistener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startClick(v, String.valueOf(v.getTag()));
            }
        };

        stoplistener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                stopClick(v, String.valueOf(v.getTag()));
            }
        };
    }

    @Override
    public int getCount() {
        return currentBookingList.size();
    }

    @Override
    public Object getItem(int position) {
        return currentBookingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if the list is reordered.
        return position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {

        View view_temp = view;

            // A new row is inflated on every call, so the passed-in view is never reused.
            view_temp = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.currentbooking_list_adapter, null);

        TextView tv_pnr = (TextView) view_temp.findViewById(R.id.tv_pnr);
        TextView tv_from = (TextView) view_temp.findViewById(R.id.tv_from);
        TextView tv_to = (TextView) view_temp.findViewById(R.id.tv_to);
        TextView tv_date = (TextView) view_temp.findViewById(R.id.tv_date);
        TextView tv_fare = (TextView) view_temp.findViewById(R.id.tv_fare);
        TextView tv_triptype = (TextView) view_temp.findViewById(R.id.tv_triptype);
        TextView tv_vehicle = (TextView) view_temp.findViewById(R.id.tv_vehicle);
        RelativeLayout detail = (RelativeLayout) view_temp.findViewById(R.id.rl_detail);

        // These button fields live in one shared holder object and are overwritten for each row,
        // so they only point at the row being built now.
        holder.start_ride = (Button) view_temp.findViewById(R.id.start);
        holder.reject_ride = (Button) view_temp.findViewById(R.id.decline);
        holder.stop_ride = (Button) view_temp.findViewById(R.id.stop);

        // The stored value must be a decimal integer string, since parseInt throws otherwise. An
        // empty value falls back to "-1", so with nothing stored no row is started.
        String s=pref.get("start_btn_status");
        if(s.equals("")){
            s="-1";
        }

        // The row whose index is stored as started shows the stop button instead of start
        if(position==Integer.parseInt(s)){
            holder.start_ride.setVisibility(View.GONE);
            holder.stop_ride.setVisibility(View.VISIBLE);
        }
        else{
            holder.start_ride.setVisibility(View.VISIBLE);
            holder.stop_ride.setVisibility(View.GONE);
        }

        // Maps the numeric trip code to a label, for example "3" becomes "Outstation". Codes other
        // than 1 to 4 leave the label empty.
        String tripType ="";
        if(currentBookingList.get(position).get("tripType").equals("1"))
        {
            tripType="Transfer";
        }
        else if(currentBookingList.get(position).get("tripType").equals("2"))
        {
            tripType="Local";
        }
        else if(currentBookingList.get(position).get("tripType").equals("3"))
        {
            tripType="Outstation";
        }
        else if(currentBookingList.get(position).get("tripType").equals("4"))
        {
            tripType="One way";
        }

        tv_pnr.setText(currentBookingList.get(position).get("PNR"));
        tv_from.setText(currentBookingList.get(position).get("pickUpAddress"));
        tv_to.setText(currentBookingList.get(position).get("DropOffAddress"));
        // The date and time are joined with two spaces between them in one label.
        tv_date.setText(currentBookingList.get(position).get("pickUpDate")+"  "+currentBookingList.get(position).get("pickUpTime"));
        tv_fare.setText(currentBookingList.get(position).get("t_amount"));
        tv_triptype.setText(tripType);
        tv_vehicle.setText(currentBookingList.get(position).get("vehicle"));

        // Setting the position as the tag on each clickable view is what lets the shared listeners
        // report which row was tapped.
        detail.setTag(position);
        holder.reject_ride.setTag(position);
        holder.start_ride.setTag(position);
        holder.stop_ride.setTag(position);
        detail.setOnClickListener(clickListener);
        holder.reject_ride.setOnClickListener(rejectlistener);
        holder.start_ride.setOnClickListener(startlistener);
        holder.stop_ride.setOnClickListener(stoplistener);


        return view_temp;
    }

    /**
     * Subclasses receive the tapped view and the row position as a string. The adapter does not
     * itself update the started-row preference.
     */
    protected abstract void onNameClick(View view, String tag);
    protected abstract void rejectClick(View view, String tag);
    protected abstract void startClick(View view, String tag);
    protected abstract void stopClick(View view, String tag);
}
