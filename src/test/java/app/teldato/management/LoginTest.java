/*
 * Exercises LoginActivity against a local FleetServer. logIn() builds a fresh activity, fills the
 * username and password and presses Login. waitForStart() then runs the looper until the activity
 * records a started intent, because the server check finishes off the main thread.
 * ChangePasswordTest reuses both helpers. Setup stores no logged-in user here, so the form stays
 * on screen unless a test stores one.
 */
package app.teldato.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fleet.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    FleetServer s;

    @Before
    public void start() throws Exception {
        s = TestSupport.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    /** Fills the form and presses Login. */
    static LoginActivity logIn(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        // Local checks, such as an empty field or no network, answer during this click; the
        // server's answer comes later.
        a.findViewById(R.id.login).performClick();
        return a;
    }

    static Intent waitForStart(LoginActivity a) {
        Intent[] next = new Intent[1];
        // The first non-null intent is taken off Robolectric's queue and kept in the array for the
        // return.
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void logInOpensTheDashboardAndStoresTheAnswer() {
        LoginActivity a = logIn(TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        SharedPreferences sp = a.getSharedPreferences(Constants.PREF, 0);
        // The four stored values are joined into one string so a single assertion shows them all;
        // partner id and OBD count come from the server's answer.
        assertEquals("demo 101 2 " + TestSupport.PASSWORD, sp.getString(Constants.USERNAME, "") + " " + sp.getString(Constants.PARTNERID, "")
                + " " + sp.getString(Constants.OBDCOUNT, "") + " " + sp.getString(Constants.PASSWORD, ""));
        assertTrue(sp.getBoolean(Constants.AUTOLOGIN, false));
    }

    @Test
    public void refusals() {
        // The password is filled so that only the empty-username check can fail.
        final LoginActivity a = logIn("", TestSupport.PASSWORD);
        assertEquals("Please enter user name", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.username)).setText(TestSupport.USER);
        ((EditText) a.findViewById(R.id.password)).setText("");
        a.findViewById(R.id.login).performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.password)).setText("wrong1");
        a.findViewById(R.id.login).performClick();
        TestSupport.waitFor(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not start any activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // With no active network the app refuses before calling the server, so the toast can be
        // read right after the click.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.login).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginGoesStraightToTheDashboard() {
        // Stored credentials with auto login make LoginActivity forward during setup(), so no
        // waiting is needed before the assertions.
        TestSupport.logIn("0");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
