/*
 * Tests the forgot-password and Support screens against the service that AppTest starts. Forgot
 * password must store a new password, send it by SMS, show a toast and open Login. An empty field
 * is refused with a toast, and an unknown mobile clears the field and opens nothing. Support must
 * show contact details from the service and turn taps on the mail text and the call row into send
 * and call intents.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.driver.funnflydriver.LoginRegisterSupport.ForgotPassword;
import com.driver.funnflydriver.LoginRegisterSupport.Login;
import com.driver.funnflydriver.LoginRegisterSupport.Support;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forgot password and Support. */
public class AccountTest extends AppTest {

    @Test
    public void forgotPasswordSetsANewOneAndReturnsToLogin() throws Exception {
        ForgotPassword activity = Robolectric.setupActivity(ForgotPassword.class);
        type(activity, R.id.et_mobile, "9876500001");
        click(activity.findViewById(R.id.rl_submit));

        // The request completes asynchronously, so the main looper is run until the reply's toast
        // appears.
        waitForToast("Password Updated.");
        assertEquals(Login.class.getName(), started(activity));
        String password = service.drivers.get(0).getString("password");
        // The stored password must differ from the seeded one, and the SMS to that mobile must end
        // with the new value.
        assertNotEquals("drive123", password);
        assertTrue(service.sms.get(0).startsWith("SMS to 9876500001: ") && service.sms.get(0).endsWith(password));
    }

    @Test
    public void forgotPasswordAnswersAnEmptyFieldAndAnUnknownMobile() {
        ForgotPassword activity = Robolectric.setupActivity(ForgotPassword.class);
        click(activity.findViewById(R.id.rl_submit));
        // This is read without waiting, so the empty-field toast must be shown at once, before any
        // request.
        assertEquals("Enter Your Mobile/Email ID", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_mobile, "9000000000");
        click(activity.findViewById(R.id.rl_submit));
        waitForToast("This mobile number is not registered.");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());
        // started gives null when no activity was started, so Login must not open for an unknown
        // number.
        assertEquals(null, started(activity));
    }

    @Test
    public void supportShowsTheContactDetailsToMailAndCall() {
        // The permission is granted before the screen is set up, because the call row's intent is
        // checked below.
        shadowOf(context()).grantPermissions(Manifest.permission.CALL_PHONE);
        Support activity = Robolectric.setupActivity(Support.class);
        // The contact details come from the service, so the test waits for the phone text to
        // appear before reading the mail text.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_callus).equals("01140001234"));
        assertEquals("support@driverapp.example", text(activity.getWindow().getDecorView(), R.id.tv_mail));

        click(activity.findViewById(R.id.tv_mail));
        // The mail tap starts a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@driverapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(activity.findViewById(R.id.rl_call));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled must be the number shown, as a tel: URI.
        assertEquals("tel:01140001234", call.getDataString());
    }
}
