/*
 * Takes a new driver from MainActivity's register button through LegalConsent to the Register
 * form. It checks the form's refusals, the vendor-code mark and what the service stores.
 * openRegister passes each recorded start Intent to the next buildActivity, since Robolectric
 * records started activities without running them. It then waits until the city box's adapter
 * holds as many entries as service.cities. fill types all six fields and clicks continue, so each
 * call is one submission.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.funnflydriver.DriverDocuments.Documents;
import com.driver.funnflydriver.LoginRegisterSupport.Register;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    Register openRegister() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main.findViewById(R.id.rl_register));
        LegalConsent consent = Robolectric.buildActivity(LegalConsent.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(consent.findViewById(R.id.rl_agree));
        Register register = Robolectric.buildActivity(Register.class, shadowOf(consent).getNextStartedActivity()).setup().get();
        AutoCompleteTextView city = (AutoCompleteTextView) register.findViewById(R.id.et_city);
        // The city suggestions arrive from the service after the form starts, so tests read the
        // adapter only after this wait.
        waitFor(() -> city.getAdapter().getCount() == service.cities.size());
        return register;
    }

    void fill(Register register, String first, String last, String email, String mobile, String password, String city) {
        type(register, R.id.et_fname, first);
        type(register, R.id.et_lname, last);
        type(register, R.id.et_email, email);
        type(register, R.id.et_mobile, mobile);
        type(register, R.id.et_password, password);
        type(register, R.id.et_city, city);
        click(register.findViewById(R.id.rl_continue));
    }

    /**
     * Returns 0 while the mark is hidden, so a wait for tick or cross is met only once the mark is
     * shown.
     */
    static int mark(Register register) {
        ImageView mark = (ImageView) register.findViewById(R.id.ivverdor);
        return mark.getVisibility() == View.VISIBLE ? image(mark) : 0;
    }

    @Test
    public void newDriverConsentsSignsUpAndGoesToDocuments() throws Exception {
        Register register = openRegister();
        assertEquals("Delhi", ((AutoCompleteTextView) register.findViewById(R.id.et_city)).getAdapter().getItem(0));

        type(register, R.id.et_vendorcode, "VEN202");
        // The vendor code is checked as it is typed, and the mark changes some time later, hence
        // the wait.
        waitFor(() -> mark(register) == R.drawable.tick);
        type(register, R.id.et_invitecode, "FRIEND7");
        fill(register, "Ravi", "Sharma", "ravi@mail.example", "9876500099", "secret1", "Noida");

        assertEquals(Documents.class.getName(), waitForStart(register));
        assertEquals("Driver added successfully!", ShadowToast.getTextOfLatestToast());
        // The service held four drivers before this, so the new one is at index 4 and gets D1005.
        assertEquals("D1005", pref.get("UUID"));
        assertEquals("9876500099", service.drivers.get(4).getString("dmobile"));
        assertEquals("VEN202", service.drivers.get(4).getString("vendorCode"));
        assertEquals("FRIEND7", service.drivers.get(4).getString("inviteCode"));
    }

    @Test
    public void unknownVendorCodeGetsACrossAndIsRefused() {
        Register register = openRegister();
        type(register, R.id.et_vendorcode, "ZZZ999");
        waitFor(() -> mark(register) == R.drawable.cross);

        // An empty email passes the form; here the refusal comes from the service, because of the
        // unknown vendor code.
        fill(register, "Ravi", "Sharma", "", "9876500099", "secret1", "Noida");
        waitForToast(" Unknown vendor code.");
        assertEquals("", pref.get("UUID"));
    }

    @Test
    public void formChecksRefuseEachMissingOrShortField() {
        Register register = openRegister();
        // Every row leaves the email empty, which the form allows; "abc" has three characters and
        // is refused under the four-character minimum.
        String[][] cases = {
                {"", "", "", "", "", "", "Please fill the form"},
                {"Ra", "Sharma", "", "9876500099", "secret1", "Noida", "A proper name required"},
                {"Ravi", "", "", "9876500099", "secret1", "Noida", "Enter Your sur name"},
                {"Ravi", "Sharma", "", "98765", "secret1", "Noida", "Enter a valid Mobile Number"},
                {"Ravi", "Sharma", "", "9876500099", "abc", "Noida", "Enter a password of minimum 4 characters "},
                {"Ravi", "Sharma", "", "9876500099", "secret1", "", "Enter Your Current City"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3], c[4], c[5]);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }

        fill(register, "Ravi", "Sharma", "not-an-email", "9876500099", "secret1", "Noida");
        // An invalid email is reported in a dialog rather than a toast, so the text is read from
        // the latest dialog's alert_text.
        assertEquals("Invalid Email", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
        // Still four drivers, so none of the refused forms was sent.
        assertEquals(4, service.drivers.size());
    }
}
