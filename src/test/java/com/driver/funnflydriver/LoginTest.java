/*
 * Signs drivers in through the Login activity and checks the activity started next, the toast
 * shown and the UUID kept in pref. signIn starts a fresh Login, types the mobile and password,
 * clicks the login row and returns the activity so callers can inspect it. FormsTest reuses it.
 * The driver is chosen by mobile number: 9876500001 is an active driver with password drive123,
 * and 9876500002 is blocked.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;

import com.driver.funnflydriver.LoginRegisterSupport.ForgotPassword;
import com.driver.funnflydriver.LoginRegisterSupport.Login;
import com.driver.funnflydriver.LoginRegisterSupport.Support;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    static Login signIn(String mobile, String password) {
        Login login = Robolectric.setupActivity(Login.class);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pswrd, password);
        click(login.findViewById(R.id.rl_login));
        return login;
    }

    @Test
    public void activeDriverSignsInToTheContainer() {
        Login login = signIn("9876500001", "drive123");

        assertEquals(Container.class.getName(), waitForStart(login));
        assertEquals("D1001", pref.get("UUID"));
        // Setting up a Container fills its static name view from the stored driver, which the next
        // line reads.
        Container container = Robolectric.buildActivity(Container.class).setup().get();
        assertEquals("Arun Mehra", Container.tvName.getText().toString());
    }

    @Test
    public void shortMobileAndEmptyPasswordAreRefused() {
        Login login = signIn("98765", "drive123");
        // The toast is read at once, without waiting, so this refusal happens on the click, before
        // any request.
        assertEquals("Enter a 10 digit mobile number", ShadowToast.getTextOfLatestToast());

        signIn("9876500001", "");
        assertEquals("Password not Entered", ShadowToast.getTextOfLatestToast());
        // Only the first Login is checked here, although the second signIn built a new one.
        assertEquals(null, started(login));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        Login login = signIn("9876500001", "wrong");

        waitForToast("Invalid mobile number or password.");
        // A refused password stores no driver UUID and starts nothing.
        assertEquals("", pref.get("UUID"));
        assertEquals(null, started(login));
    }

    @Test
    public void blockedDriverIsToldAndTheStoredDriverCleared() {
        Login login = signIn("9876500002", "drive123");

        // The blocked message comes from a string resource, so it is read through the activity
        // rather than written out.
        waitForToast(login.getString(R.string.account_block));
        assertEquals("", pref.get("UUID"));
        assertEquals(null, started(login));
    }

    @Test
    public void forgotPasswordAndSupportOpenFromLogin() {
        Login login = Robolectric.setupActivity(Login.class);
        click(login.findViewById(R.id.tv_forgotPswrd));
        assertEquals(ForgotPassword.class.getName(), started(login));
        click(login.findViewById(R.id.tv_support));
        assertEquals(Support.class.getName(), started(login));
    }
}
