package app.teldato.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import fleet.FleetServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    FleetServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn("0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Alerts openAlerts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.llNotification);
        TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Alerts alerts = Robolectric.buildActivity(Alerts.class, intent).setup().get();
        TestSupport.waitFor(() -> alerts.viewPager.getAdapter() != null);
        return alerts;
    }

    private View page(Alerts alerts, int position) {
        alerts.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return alerts.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The tab's rows as "reason" (or "reason: message" for a notification), or its no-data text. */
    private List<String> rows(View page) {
        List<String> rows = new ArrayList<>();
        TextView noData = page.findViewById(R.id.no_data_found);
        if (noData.getVisibility() == View.VISIBLE)
            rows.add(noData.getText().toString());
        ListView list = page.findViewById(R.id.listview);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView message = row.findViewById(R.id.message);
            rows.add(((TextView) row.findViewById(R.id.reason)).getText()
                    + (message.getVisibility() == View.VISIBLE ? ": " + message.getText() : ""));
        }
        return rows;
    }

    @Test
    public void tabsListTheirTypesAndResetTheUnreadCount() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF, 0).edit()
                .putInt(Constants.UNREAD_COUNT, 3).commit();
        Alerts alerts = openAlerts();

        assertEquals(List.of("Over speed", "Ignition On"), rows(page(alerts, 0)));
        assertEquals(List.of("Vibration", "Panic"), rows(page(alerts, 1)));
        View notifications = page(alerts, 2);
        assertEquals(List.of("Geofence exit: Blue Sedan left Zone A", "Service: Your plan renews on 12/15/2026"),
                rows(notifications));
        View row = ((ListView) notifications.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
        assertEquals("Blue Sedan MXB-5678 12/01/2026 04:20:00 PM 35 km/h",
                ((TextView) row.findViewById(R.id.vehicle_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.vehicle_reg)).getText() + " "
                        + ((TextView) row.findViewById(R.id.time)).getText() + " "
                        + ((TextView) row.findViewById(R.id.speed)).getText());
        assertEquals(0, alerts.getSharedPreferences(Constants.PREF, 0).getInt(Constants.UNREAD_COUNT, -1));
    }

    private void pickDate(Filters filters, int field, int day) {
        filters.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 11, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterShowsTheChosenVehicleInTheDateRange() {
        Alerts alerts = openAlerts();
        alerts.findViewById(R.id.filter).performClick();
        Intent intent = shadowOf(alerts).getNextStartedActivityForResult().intent;
        Filters filters = Robolectric.buildActivity(Filters.class, intent).setup().get();
        filters.spinner.setSelection(Filters.VehicleNicknameSpinner.indexOf("Red Van"));
        pickDate(filters, R.id.from_date, 1);
        pickDate(filters, R.id.to_date, 2);
        filters.findViewById(R.id.apply).performClick();

        Intent result = shadowOf(filters).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        assertTrue(result.getStringExtra("URL"), result.getStringExtra("URL").endsWith(
                "alertlist.aspx?username=demo&partnerid=101&usernick=Red%20Van&FromDate=2026-12-1 00:00:00"
                        + "&ToDate=2026-12-2 23:59:00&SearchType=Filter&app=teldato"));
        shadowOf(alerts).receiveResult(intent, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> Alerts.list.size() == 1);

        assertEquals(List.of("Over speed"), rows(page(alerts, 0)));
        assertEquals(List.of("No Alarms found"), rows(page(alerts, 1)));
        assertEquals(List.of("No Notifications found"), rows(page(alerts, 2)));
    }
}
