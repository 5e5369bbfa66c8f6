package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.driver.funnflydriver.LoginRegisterSupport.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutStoredDriverShowsSignInAndRegister() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View signIn = activity.findViewById(R.id.rl_signin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llayoutTop).getVisibility());
        assertTrue(signIn.isShown());
        assertTrue(activity.findViewById(R.id.rl_register).isShown());

        signIn.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
