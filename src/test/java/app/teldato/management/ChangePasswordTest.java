/*
 * Drives the ChangePassword screen against a local FleetServer, with a user already stored as
 * logged in. Each test fills the three fields through change(), presses the button and reads the
 * toast or dialog the screen shows. The refusal test runs the local checks first and then a
 * refusal that only the server can give. The other test reaches the screen from the login page and
 * then logs in again with the new password.
 */
package app.teldato.management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fleet.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    FleetServer s;
    ChangePassword a;

    @Before
    public void start() throws Exception {
        s = TestSupport.startServer();
        TestSupport.logIn("0");
        // Opened with From set to Setting, as the settings list opens it; the login-page test
        // builds the activity again from the intent the login page starts.
        a = Robolectric.buildActivity(ChangePassword.class, new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class)
                .putExtra("From", "Setting")).setup().get();
    }

    @After
    public void stop() {
        s.stop();
    }

    void change(String current, String password, String confirm) {
        ((EditText) a.findViewById(R.id.current_pass)).setText(current);
        ((EditText) a.findViewById(R.id.new_pass)).setText(password);
        ((EditText) a.findViewById(R.id.confirm_pass)).setText(confirm);
        // The click runs synchronously, so a local validation toast can be read as soon as this
        // returns; server answers need TestSupport.waitFor.
        a.findViewById(R.id.change).performClick();
    }

    @Test
    public void refusals() throws Exception {
        // Each row holds current, new, confirm and the expected toast, with one field wrong in
        // each row. The row with abcdef is refused although it has six characters, while abc123
        // passes, so the rule needs digits as well as letters.
        String[][] cases = {
                {"", "abc123", "abc123", "Please enter current password"},
                {"wrong1", "abc123", "abc123", "Current password is not matched"},
                {TestSupport.PASSWORD, "", "", "Please enter new password"},
                {TestSupport.PASSWORD, "abcdef", "abcdef", "Invalid new password\nPassword should be alphanumeric with minimum 6 characters"},
                {TestSupport.PASSWORD, "abc123", "", "Please enter confirm password"},
                {TestSupport.PASSWORD, "abc123", "abc124", "Confirm password not matched"}};
        for (String[] c : cases) {
            change(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Changes the password on the server under its lock, so the entered current password still
        // matches the stored preference and passes the local check, but the server refuses it.
        synchronized (s) {
            s.data.getJSONArray("users").getJSONObject(0).put("Password", "changed9");
        }
        change(TestSupport.PASSWORD, "abc123", "abc123");
        // The server's answer arrives from a background request, so the test polls the looper for
        // the toast.
        TestSupport.waitFor(() -> "Invalid Current Password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changeFromTheLoginScreenIsTakenAndTheNewPasswordLogsIn() {
        // With auto login off, LoginActivity stays on its form instead of forwarding to the
        // dashboard.
        a.getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.AUTOLOGIN, false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.change_password).performClick();
        // Built from the intent the login page recorded, so it carries the login page's extras
        // rather than From=Setting.
        a = Robolectric.buildActivity(ChangePassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        change(TestSupport.PASSWORD, "newpass7", "newpass7");
        TestSupport.waitFor(() -> "Password changed successfully\nPlease login with your new password".equals(DashboardTest.shownMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("newpass7", a.getSharedPreferences(Constants.PREF, 0).getString(Constants.PASSWORD, ""));

        // A fresh login with the new password must reach MainActivity, which shows that the server
        // accepted the change.
        login = LoginTest.logIn(TestSupport.USER, "newpass7");
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());
    }
}
