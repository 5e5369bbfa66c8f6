/*
 * Starts the app the way its host does, here under Robolectric: the stand-in web service on a free
 * loopback port, its address stored in the app's settings (server_name, directions_url), then the
 * launcher activity, printing the texts its first screen shows. With -Dmobile and -Dpassword it
 * signs in on Login with them and prints the screen that opens.
 *
 * Run: mvn -q test -Dtest=AppStart [-Dmobile=9876500001 -Dpassword=drive123]
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.LoginRegisterSupport.Login;
import com.driver.funnflydriver.MainActivity;
import com.driver.funnflydriver.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        DriverService service = new DriverService(new File("stubs"));
        service.start(0);
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        pref.set("server_name", service.address());
        pref.set("directions_url", "http://" + service.address() + "/directions/json");
        pref.commit();

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(screen);

        String mobile = System.getProperty("mobile");
        String password = System.getProperty("password");
        if (mobile != null && password != null) {
            screen.findViewById(R.id.rl_signin).performClick();
            Login login = Robolectric.buildActivity(Login.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            shadowOf(login).clearNextStartedActivities();
            ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
            ((EditText) login.findViewById(R.id.et_pswrd)).setText(password);
            login.findViewById(R.id.rl_login).performClick();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                print(login);
            } else {
                Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity reached = Robolectric.buildActivity(opened, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                print(reached);
            }
        }
        service.stop();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
