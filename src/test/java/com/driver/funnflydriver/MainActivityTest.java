/*
 * Starts MainActivity with and without a driver UUID in pref and checks where it goes. With none
 * it shows sign-in and register. With one, the driver's profile is fetched and the app opens
 * Container or Documents, or clears the stored driver. Each stored-driver test sets and commits
 * the UUID before setupActivity, because the activity reads it while starting.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.driver.funnflydriver.DriverDocuments.Documents;
import com.driver.funnflydriver.LoginRegisterSupport.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void withoutStoredDriverShowsSignInAndRegister() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.findViewById(R.id.rl_signin).isShown());
        assertTrue(activity.findViewById(R.id.rl_register).isShown());

        click(activity.findViewById(R.id.rl_signin));
        assertEquals(Login.class.getName(), started(activity));
    }

    @Test
    public void storedActiveDriverOpensTheContainer() {
        pref.set("UUID", "D1001");
        pref.commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The top layout with the sign-in buttons stays invisible while the stored driver's
        // profile is fetched.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llayoutTop).getVisibility());

        assertEquals(Container.class.getName(), waitForStart(activity));
        // Fields of the fetched profile, such as name and insurance image, are copied into pref.
        assertEquals("Arun Mehra", pref.get("name"));
        assertEquals("insurance_D1001.png", pref.get("motor_insurance_img"));
    }

    @Test
    public void storedDriverMissingADocumentOpensDocuments() {
        pref.set("UUID", "D1004");
        pref.commit();
        // The flag is static and survives between tests, so it is reset first; the later
        // assertTrue then shows that MainActivity set it.
        Documents.docVerifyForNextPage = false;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(Documents.class.getName(), waitForStart(activity));
        assertTrue(Documents.docVerifyForNextPage);
        // This driver keeps its UUID, unlike the pending driver below, whose UUID and name are
        // cleared.
        assertEquals("D1004", pref.get("UUID"));
    }

    @Test
    public void documentsPendingIsToldAndTheStoredDriverCleared() {
        pref.set("UUID", "D1003");
        pref.commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        waitForToast(activity.getString(R.string.account_doc_verification));
        assertEquals("", pref.get("UUID"));
        assertEquals("", pref.get("name"));
        assertEquals(null, started(activity));
        assertTrue(activity.findViewById(R.id.rl_signin).isShown());
    }

    @Test
    public void profileThatCannotBeFetchedIsToldAndSignInShown() {
        pref.set("UUID", "D1001");
        pref.commit();
        // With the service stopped, the request fails to connect, and its error detail
        // "connectionError" ends up in the toast.
        service.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        waitForToast("Error: connectionError");
        assertTrue(activity.findViewById(R.id.rl_signin).isShown());
        // The loader is closed after the error as well.
        assertFalse(loaderShown());
    }
}
