/*
 * Shows the signed-in driver's details, all read from Preferences in onCreate. It shows what was
 * stored when the screen opened, and any missing key shows as empty text. The photo is loaded by
 * Picasso into the round image view from the server's DriverImage folder, under the stored
 * profile_pic name; with no stored name, a bundled placeholder is shown. The back row acts like
 * the system Back button.
 */
package com.driver.funnflydriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.funnflydriver.Common.Constants;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.RoundedImageView;
import com.driver.funnflydriver.Common.Utils;
import com.squareup.picasso.Picasso;

/**
 * The signed-in driver's profile, as Login and MainActivity stored it.
 */
public class Profile extends Activity {

    private TextView tvName, tvMobile, tvEmail, tvDlNumber, tvExpiryDate, tvAddress, tvCity, tvPin, tvState, tvJoinDate,
            tvVehicle, tvVehicleCategory, tvModel;
    private RelativeLayout rlBack;
    RoundedImageView ivProfile;
    Preferences pref;
    String imageurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        pref = new Preferences(this);
        imageurl = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/DriverImage/";

        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        ivProfile = (RoundedImageView) findViewById(R.id.iv_profile);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvDlNumber = (TextView) findViewById(R.id.tv_dl_number);
        tvExpiryDate = (TextView) findViewById(R.id.tv_expiry_date);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvPin = (TextView) findViewById(R.id.tv_pin);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvJoinDate = (TextView) findViewById(R.id.tv_join_date);
        tvVehicle = (TextView) findViewById(R.id.tv_vehicle);
        tvVehicleCategory = (TextView) findViewById(R.id.tv_vehicle_category);
        tvModel = (TextView) findViewById(R.id.tv_model);

        tvName.setText(pref.get(Constants.name));
        tvMobile.setText(pref.get(Constants.mobile));
        tvEmail.setText(pref.get(Constants.email_id));
        tvDlNumber.setText(pref.get(Constants.dl_number));
        tvExpiryDate.setText(pref.get(Constants.expiry_date));
        tvAddress.setText(pref.get(Constants.address));
        tvCity.setText(pref.get(Constants.city));
        tvPin.setText(pref.get(Constants.pin));
        tvState.setText(pref.get(Constants.state));
        tvJoinDate.setText(pref.get(Constants.join_date));
        tvVehicle.setText(pref.get(Constants.vehicle));
        tvVehicleCategory.setText(pref.get(Constants.vehicleCategory));
        tvModel.setText(pref.get(Constants.model));

        // An empty string means no picture name was stored, because get returns "" for a missing
        // key.
        if (pref.get(Constants.profile_pic).isEmpty()) {
            // fit() waits until the view has its size and scales the placeholder to it; the remote
            // picture is loaded without fit().
            Picasso.with(this).load(R.drawable.user_).fit().into(ivProfile);
        } else {
            Picasso.with(this).load(imageurl + pref.get(Constants.profile_pic)).into(ivProfile);
        }

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen the same way the system Back button would, returning to
                // whichever screen opened it.
                onBackPressed();
            }
        });
    }
}
