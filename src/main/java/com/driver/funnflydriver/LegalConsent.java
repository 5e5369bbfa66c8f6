/*
 * The terms screen. Tapping the agree row opens Register and finishes this activity, so Back from
 * registration does not return to the terms.
 */
package com.driver.funnflydriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.driver.funnflydriver.LoginRegisterSupport.Register;

/**
 * The terms a driver agrees to before registering.
 */
public class LegalConsent extends Activity {

    private RelativeLayout rlAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_consent);
        rlAgree = (RelativeLayout) findViewById(R.id.rl_agree);
        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LegalConsent.this, Register.class));
                // Finishing here takes the terms screen off the back stack.
                finish();
            }
        });
    }
}
