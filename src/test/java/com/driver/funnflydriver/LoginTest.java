package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.driver.funnflydriver.LoginRegisterSupport.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void activeDriverSignsInToTheContainer() {
        Login login = Robolectric.setupActivity(Login.class);
        type(login, R.id.et_mobile, "9876500001");
        type(login, R.id.et_pswrd, "drive123");
        click(login.findViewById(R.id.rl_login));

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Container.class.getName(), next.getComponent().getClassName());
        assertEquals("D1001", pref.get("UUID"));
        assertEquals("Arun Mehra", pref.get("name"));

        Container container = Robolectric.buildActivity(Container.class, next).setup().get();
        assertEquals("Arun Mehra", Container.tvName.getText().toString());
    }
}
