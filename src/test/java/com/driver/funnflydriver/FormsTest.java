/*
 * Drives the change-password and complaint forms, which open in the Container's frame from a
 * side-menu row, and checks both the toast shown and what reaches the service. open clicks the row
 * and waits for the form's view. fill pairs field ids with values by position, and each test then
 * clicks the form's submit. The refusal tests loop over rows whose last element is the expected
 * toast. They end by checking that the service still holds its earlier data, which shows that no
 * refused form was sent.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password and Customer complaint, opened from the side menu. */
public class FormsTest extends AppTest {

    /**
     * The fragment placed in R.id.frame may have no view right after the click, so this waits for
     * one and returns it, and later lookups then search only inside the form.
     */
    View open(Container container, int menuRow) {
        click(container.findViewById(menuRow));
        waitFor(() -> container.getFragmentManager().findFragmentById(R.id.frame).getView() != null);
        return container.getFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /**
     * values needs at least as many entries as ids: extra values are ignored, and too few throw
     * ArrayIndexOutOfBoundsException.
     */
    static void fill(View form, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * The order here is the order of the values in every fill call and every case row: old, new,
     * then retyped password.
     */
    static final int[] PASSWORDS = {R.id.et_oldpwd, R.id.et_newpwd, R.id.et_retype_pwd};
    static final int[] COMPLAINT = {R.id.pnr, R.id.name, R.id.phone, R.id.remark};

    @Test
    public void changePasswordSendsTheNewPassword() throws Exception {
        View form = open(container(), R.id.rl_changepwd);
        fill(form, PASSWORDS, "drive123", "new&pa#ss1", "new&pa#ss1");
        // Searched inside the form, this id finds the form's own submit button, although the same
        // id opened the menu row above.
        click(form.findViewById(R.id.rl_changepwd));

        waitForToast("Password Updated Successfull.");
        // The service holds the new password exactly as typed, with the & and # intact.
        assertEquals("new&pa#ss1", service.drivers.get(0).getString("password"));
        assertEquals("", text(form, R.id.et_newpwd));
        // Signing in with the new password shows that the change also holds for Login.
        assertEquals(Container.class.getName(), waitForStart(LoginTest.signIn("9876500001", "new&pa#ss1")));
    }

    @Test
    public void changePasswordChecksRefuseBeforeSending() throws Exception {
        View form = open(container(), R.id.rl_changepwd);
        // All rows run in one form, and each fill overwrites all three fields; an expected text
        // must match the toast exactly, including a leading space.
        String[][] cases = {
                {"", "", "", "Nothing Entered"},
                {"drive123", "", "newpass1", "Enter new Password"},
                {"drive123", "newpass1", "", "Retype New Password"},
                {"drive123", "abc", "abc", " Password must be atleast 6 characters long"},
                {"drive123", "newpass1", "newpass2", "New password and retyped password do not match"},
                {"drive123", "drive123", "drive123", "Old and New Password are same"},
        };
        for (String[] c : cases) {
            fill(form, PASSWORDS, c[0], c[1], c[2]);
            click(form.findViewById(R.id.rl_changepwd));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The last refusal, with old and new password the same, leaves the old-password field
        // empty.
        assertEquals("", text(form, R.id.et_oldpwd));
        assertEquals("drive123", service.drivers.get(0).getString("password"));
    }

    @Test
    public void complaintIsSentAndTheFormCleared() throws Exception {
        View form = open(container(), R.id.rl_complaint);
        fill(form, COMPLAINT, "PNR4001", "Farah Khan", "9811100007", "Driver & car were late");
        click(form.findViewById(R.id.complaint));

        waitForToast("Your complaint is registered.");
        // The remark is stored under the key "Remark", with the & kept as typed.
        assertEquals("Driver & car were late", service.complaints.get(0).getString("Remark"));
        assertEquals("", text(form, R.id.pnr));
        assertEquals("", text(form, R.id.remark));

        // The form accepts this PNR, but the service has no booking for it, so the refusal comes
        // from the service and the list keeps one complaint.
        fill(form, COMPLAINT, "PNR9999", "Farah Khan", "9811100007", "Late");
        click(form.findViewById(R.id.complaint));
        waitForToast("No booking found for this PNR.");
        assertEquals(1, service.complaints.size());
    }

    @Test
    public void complaintChecksRefuseBeforeSending() {
        View form = open(container(), R.id.rl_complaint);
        // A two-letter name such as "Fa" is refused as invalid, and the leading space in the last
        // message is part of the toast.
        String[][] cases = {
                {"", "", "", "", "All Fields cannot be empty"},
                {"", "Farah Khan", "9811100007", "Late", "Enter your PNR number"},
                {"PNR4001", "Farah Khan", "", "Late", "Enter your Phone number"},
                {"PNR4001", "Fa", "9811100007", "Late", "Enter a valid name"},
                {"PNR4001", "Farah Khan", "9811100007", "", " Please Write your Complain"},
        };
        for (String[] c : cases) {
            fill(form, COMPLAINT, c[0], c[1], c[2], c[3]);
            click(form.findViewById(R.id.complaint));
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, service.complaints.size());
    }
}
