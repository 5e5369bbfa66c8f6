/*
 * The dashboard screen inflates its tile layout and sets the Container's shared header to show
 * "Dashboard", hiding the one-way and available controls. It then listens for clicks on its six
 * tiles. A click casts the hosting activity to DashBoardClick and passes it a position number, so
 * the host must implement that interface.
 */
package com.driver.funnflydriver;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The dashboard's tiles; each asks the Container (a DashBoardClick) to show its screen.
 */
public class DashBoardFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rlNew, rlOld, rlLater, rlCancelled, rlCurrent, rlProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dash_board, container, false);

        rlNew = (RelativeLayout) view.findViewById(R.id.rl_new_booking);
        rlOld = (RelativeLayout) view.findViewById(R.id.rl_old_booking);
        rlLater = (RelativeLayout) view.findViewById(R.id.rl_later_booking);
        rlCancelled = (RelativeLayout) view.findViewById(R.id.rl_cancelled_booking);
        rlCurrent = (RelativeLayout) view.findViewById(R.id.rl_current_booking);
        rlProfile = (RelativeLayout) view.findViewById(R.id.rl_profile);

        // Container's header views are static fields written directly here, so they must already
        // exist when this view is created.
        Container.llOneway.setVisibility(View.GONE);
        Container.llAvailable.setVisibility(View.GONE);
        Container.headerText.setVisibility(View.VISIBLE);
        Container.headerText.setText("Dashboard");

        rlNew.setOnClickListener(this);
        rlOld.setOnClickListener(this);
        rlLater.setOnClickListener(this);
        rlCancelled.setOnClickListener(this);
        rlCurrent.setOnClickListener(this);
        rlProfile.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException if the hosting activity does not implement
        // DashBoardClick.
        DashBoardClick dashBoardClick = (DashBoardClick) getActivity();
        // Only the six tile ids are handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.rl_new_booking:
                // Each tile sends a fixed position, and the host decides what to show from it. The
                // numbers sent are 1 to 4, then 6 for current bookings and 8 for profile; no tile
                // sends 5 or 7.
                dashBoardClick.callBack(1);
                break;
            case R.id.rl_old_booking:
                dashBoardClick.callBack(2);
                break;
            case R.id.rl_later_booking:
                dashBoardClick.callBack(3);
                break;
            case R.id.rl_cancelled_booking:
                dashBoardClick.callBack(4);
                break;
            case R.id.rl_current_booking:
                dashBoardClick.callBack(6);
                break;
            case R.id.rl_profile:
                dashBoardClick.callBack(8);
                break;
        }
    }
}
