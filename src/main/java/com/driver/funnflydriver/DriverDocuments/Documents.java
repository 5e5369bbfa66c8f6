/*
 * Lists the driver's documents with a status mark on each. The motor insurance row shows a cross
 * while nothing is stored under Constants.motor_insurance_img and a tick once a value is. Tapping
 * the row opens MotorInsurance. The mark is set only in onCreate.
 */
package com.driver.funnflydriver.DriverDocuments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.driver.funnflydriver.Common.Constants;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.R;

/**
 * The driver's documents and their status marks; a tap on a row opens its upload screen.
 */
public class Documents extends Activity {

    public static boolean docVerifyForNextPage = false;
    /**
     * Static, so it always refers to the mark view of the most recently created Documents screen.
     */
    public static ImageView cblMotorInsurance;
    private RelativeLayout rlMotorInsurance;
    Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents);
        pref = new Preferences(this);

        rlMotorInsurance = (RelativeLayout) findViewById(R.id.rl_motor_insurance);
        cblMotorInsurance = (ImageView) findViewById(R.id.cbl_motor_insurance);

        // An empty string means no stored value, because Preferences.get returns "" for a missing
        // key.
        if (pref.get(Constants.motor_insurance_img).isEmpty()) {
            cblMotorInsurance.setImageResource(R.drawable.cross);
        } else {
            cblMotorInsurance.setImageResource(R.drawable.tick);
        }

        rlMotorInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Documents.this, MotorInsurance.class));
            }
        });
    }
}
