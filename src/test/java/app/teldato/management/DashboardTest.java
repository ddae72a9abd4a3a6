/*
 * Tests MainActivity, the dashboard, against a local FleetServer with a user stored as logged in.
 * open() builds the activity and runs the main looper until the arm/disarm row is visible, which
 * the tests take as the sign that the startup answers are in. started() and shownMessage() read
 * the next started activity and the latest dialog's message, and other test classes reuse them.
 * Tests change the server's data under its lock before opening the screen, so startup sees the
 * changed answer.
 */
package app.teldato.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.zenvevik.bt.Home;
import fleet.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    FleetServer s;

    @Before
    public void start() throws Exception {
        s = TestSupport.startServer();
        TestSupport.logIn("0");
    }

    @After
    public void stop() {
        s.stop();
    }

    /** The dashboard, once its update check and permission answer are in. */
    static MainActivity open() {
        // setup() runs create, start and resume, but the server replies come later on background
        // threads, hence the wait below.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestSupport.waitFor fails the test after 15 seconds if the row never turns visible.
        TestSupport.waitFor(() -> a.findViewById(R.id.rowArmDisAram).getVisibility() == View.VISIBLE);
        return a;
    }

    static String started(Activity a) {
        // Robolectric removes the intent it returns, so each call sees the next recorded start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String shownMessage() {
        // Reads the text of the latest dialog's android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rowsByPermissionAndTheNoPermissionDialogs() throws Exception {
        synchronized (s) {
            // With this permission value the enable/disable and OBD-locate rows are hidden and the
            // notification row stays visible.
            s.data.getJSONArray("users").getJSONObject(0).put("Permission", "24");
        }
        MainActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.rowEnabelDisAbel).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.row_locate_obd).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.notification).getVisibility());
        // performClick still reaches a button inside a GONE row, so the test can trigger the
        // not-available dialogs directly.
        a.findViewById(R.id.enable).performClick();
        assertEquals(a.getString(R.string.not_available_msg_enable_disable), shownMessage());
        a.findViewById(R.id.locate).performClick();
        assertEquals(a.getString(R.string.not_available_msg_locate), shownMessage());
    }

    @Test
    public void forcedUpdateDialogCancelClosesTheApp() throws Exception {
        synchronized (s) {
            // With these version values the update dialog appears at startup, and its negative
            // button must finish the dashboard.
            s.data.put("version", "2.0").put("androidflag", "1");
        }
        MainActivity a = open();
        assertEquals("New Update is available on Play Store", shownMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(a::isFinishing);
    }

    @Test
    public void agreementAcceptReachesTheServerAndCancelClosesTheApp() throws Exception {
        // Clearing the agreement flag makes the dashboard start Agreement before anything else.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.AGREEMENT_STATUS, false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Agreement.class.getName(), next[0].getComponent().getClassName());

        // Accepting must reach the server, where the user's MEULA field becomes 1.
        Agreement accept = Robolectric.buildActivity(Agreement.class).setup().get();
        ((CheckBox) accept.findViewById(R.id.checkbox)).setChecked(true);
        accept.findViewById(R.id.accept).performClick();
        TestSupport.waitFor(accept::isFinishing);
        synchronized (s) {
            assertEquals(1, s.data.getJSONArray("users").getJSONObject(0).getInt("MEULA"));
        }

        // A second Agreement instance tests the cancel path, which returns RESULT_OK; the
        // dashboard finishes on receiving that result.
        Agreement cancel = Robolectric.buildActivity(Agreement.class).setup().get();
        cancel.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        // Robolectric does not pass one activity's result to another, so it is delivered to the
        // dashboard by hand.
        shadowOf(main).receiveResult(next[0], Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void navigationOpensMapsFromTheLastLocation() {
        MainActivity a = open();
        // The LocationManager shadow returns this fix as the last known GPS location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.5);
        here.setLongitude(-99.25);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        a.findViewById(R.id.navigation).performClick();
        Intent maps = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Coordinates are written with six decimals: 19.5 becomes 19.500000 and -99.25 becomes
        // -99.250000, followed by the label.
        assertEquals("http://maps.google.com/maps?&saddr=19.500000,-99.250000 (Your location)", maps.getDataString());
    }

    @Test
    public void logOutReturnsToLogin() {
        MainActivity a = open();
        a.findViewById(R.id.logOut).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), started(a));
        // The default of true makes the assertion fail unless the key was actually written as
        // false.
        assertFalse(a.getSharedPreferences(Constants.PREF, 0).getBoolean(Constants.AUTOLOGIN, true));
    }

    @Test
    public void obdButtonOpensTheModule() {
        // Stores an OBD count of 2 instead of 0; with it the OBD button opens Home from the bt
        // package.
        TestSupport.logIn("2");
        MainActivity a = open();
        a.findViewById(R.id.obd).performClick();
        assertEquals(Home.class.getName(), started(a));
    }

    @Test
    public void settingOpensItsThreeItems() {
        MainActivity a = open();
        a.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), started(a));
        // Robolectric only records started intents, so SettingActivity is built separately.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = setting.findViewById(R.id.settingList);
        String url = "getvehiclebyusernamejson.aspx?username=demo&partnerid=101&app=teldato";
        for (int i = 0; i < 3; i++) {
            // Item i is clicked with position and id both equal to i.
            list.performItemClick(null, i, i);
            Intent next = shadowOf(setting).getNextStartedActivity();
            String[] expected = {"ChangePassword Setting null", "VehicleListActivity null Edit", "VehicleListActivity null SpeedLimit"};
            // The short class name of a class in the app's package begins with a dot, so
            // substring(1) drops it; missing extras print as null, giving for example
            // ChangePassword Setting null.
            assertEquals(expected[i], next.getComponent().getShortClassName().substring(1) + " " + next.getStringExtra("From") + " " + next.getStringExtra("command"));
            // Only the two VehicleListActivity items carry a url extra.
            if (i > 0)
                assertEquals(url, next.getStringExtra("url"));
        }
    }
}
