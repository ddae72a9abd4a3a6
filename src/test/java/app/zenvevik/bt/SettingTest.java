/*
 * Robolectric tests of the Setting screen's list items. They drive the real activities, a shadowed
 * Bluetooth GATT link and a local FleetServer, then check the outcome in views, toasts,
 * preferences or the server's data. setUp resets the static Bluetooth fields that Home and
 * TeldaToUartService keep, so every test starts with no service, no device and a disconnected
 * link. connectDevice needs Home's service to be bound first, because it reads that service's
 * GATT. deviceAnswers needs connectDevice to have run, because it replies through the tx
 * characteristic that connectDevice builds. click and ok run the main looper afterwards, so the
 * dialogs, toasts and activities they trigger are ready for the next assertion.
 */
package app.zenvevik.bt;

import static app.teldato.management.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.teldato.management.MainActivity;
import app.teldato.management.TestSupport;
import fleet.FleetServer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    FleetServer server;
    Application app;
    SharedPreferences pref;
    /**
     * The device's notify characteristic, which connectDevice creates; it stays null until
     * connectDevice runs, so calling deviceAnswers before then fails.
     */
    BluetoothGattCharacteristic tx;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn("2");
        // A system property is visible to the whole JVM, so it is set before any activity is built
        // and cleared in tearDown so that it does not carry over to later tests.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences("TeldaToPref", Context.MODE_PRIVATE);
        // These static fields outlive a single test; a service or device left over from an earlier
        // test would break the checks that expect "not connected".
        Home.mService = null;
        TeldaToUartService.mDevice = null;
        TeldaToUartService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        server.stop();
    }

    /** The OBD device: a UART on the GATT connection Home opened; it accepts the connection. */
    BluetoothGatt connectDevice() {
        // Throws NullPointerException if Home.mService is still null, so a test must wait for Home
        // to bind its service before calling this.
        BluetoothGatt gatt = Home.mService.mBluetoothGatt;
        // A UART service in which the app writes commands to the RX characteristic and the device
        // replies through notifications on TX, which carries the CCCD descriptor used to switch
        // notifications on.
        BluetoothGattService uart = new BluetoothGattService(TeldaToUartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(TeldaToUartService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(TeldaToUartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(TeldaToUartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        // The service and the notification permission are registered before notifyConnection, so
        // they are already in place when the connection callback runs.
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).allowCharacteristicNotification(tx);
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
        // Runs the work posted by the connection callback, such as the status text that the tests
        // then assert.
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** The device answers the command last written to it. */
    void deviceAnswers(BluetoothGatt gatt) {
        // Echoes the last bytes written with "OK " in front; for example, a write of
        // "111111*AT+VER?" gives "OK 111111*AT+VER?", which is the text the tests expect to see in
        // obd_answer.
        tx.setValue("OK " + new String(shadowOf(gatt).getLatestWrittenBytes()));
        // Calls the app's registered GATT callback directly, the same way a real notification
        // would reach it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a row of Setting's list with a null view and the position as the id; the tests use 0 to
     * change the device, 1 for calibration, 2 for the interval, 3 for units, 5 for commands and 6
     * for mileage.
     */
    static void click(Setting setting, int item) {
        setting.list.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok() {
        // Affects only the most recently shown dialog, so it must run right after the click that
        // opened it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject vehicle(FleetServer server, String id) throws Exception {
        // Reads server.data while holding the server's monitor, as every other read of it in this
        // class does.
        synchronized (server) {
            JSONArray vehicles = server.data.getJSONArray("vehicles");
            // The loop has no upper bound; if no vehicle has the id, getJSONObject throws
            // JSONException past the end of the array, and the test fails.
            for (int i = 0; ; i++)
                if (vehicles.getJSONObject(i).getString("VehicleID").equals(id)) return vehicles.getJSONObject(i);
        }
    }

    Home openHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Polls until Home's service is bound, since connectDevice reads it.
        waitFor(() -> Home.mService != null);
        return home;
    }

    @Test
    public void changeDeviceConnectsHomeToTheChosenDevice() {
        // The device is chosen before MainActivity and Home are built, so Home connects to
        // 00:11:22:33:44:55 first.
        TeldaToUartService.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.obd).performClick();
        // Builds Home from the intent that MainActivity fired for the obd button, so Home gets the
        // same extras the app would give it.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, shadowOf(main).getNextStartedActivity()).setup();
        Home home = controller.get();
        waitFor(() -> Home.mService != null);
        BluetoothGatt old = connectDevice();
        TextView status = home.findViewById(R.id.obd_status);
        assertEquals("OBD device connected", status.getText().toString());

        home.findViewById(R.id.obd_settings).performClick();
        Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(setting, 0);
        // the dashboard's agreement screen may have been started for a result before
        waitFor(() -> shadowOf(setting).peekNextStartedActivityForResult() != null
                && shadowOf(setting).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(DeviceListActivity.class.getName()));
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView list = devices.findViewById(R.id.obd_list);
        // Lists two devices; row 1 is 00:11:22:33:44:66, as the address check below confirms.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        // Pauses Home while Setting and the device list are on top; resuming it later is what
        // leads to the second connectDevice.
        controller.pause();
        // Passes the list's result code and intent to Setting as its activity result, the way
        // Android does when the list finishes.
        shadowOf(setting).receiveResult(request.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:66", TeldaToUartService.mDevice.getAddress());
        // Choosing a device both finishes Setting and closes the GATT connection to the old
        // device.
        assertTrue(setting.isFinishing() && shadowOf(old).isClosed());
        assertEquals("OBD device not connected", status.getText().toString());

        controller.resume();
        // After resume, Home's service holds a new GATT for the chosen address.
        assertEquals("00:11:22:33:44:66", connectDevice().getDevice().getAddress());
        assertEquals("OBD device connected", status.getText().toString());
    }

    @Test
    public void calibrationAndCommandsNeedTheDeviceAndTheIgnition() {
        // With no device set, rows 1 and 5 only show a toast and start no activity.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        click(setting, 1);
        assertEquals("OBD device not connected!", ShadowToast.getTextOfLatestToast());
        click(setting, 5);
        assertEquals("OBD device not connected!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        TeldaToUartService.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        openHome();
        BluetoothGatt gatt = connectDevice();
        click(setting, 1);
        // Once a device is connected, row 1 first asks for the ignition; Calibration starts only
        // after OK.
        assertEquals("Please switch the ignition on", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        Calibration calibration = Robolectric.buildActivity(Calibration.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        calibration.findViewById(R.id.obd_send).performClick();
        deviceAnswers(gatt);
        // The send button wrote "111111*AT+CAL", which deviceAnswers echoes back.
        assertEquals("OK 111111*AT+CAL", ((TextView) calibration.findViewById(R.id.obd_answer)).getText().toString());

        click(setting, 5);
        ok();
        SettingCommands commands = Robolectric.buildActivity(SettingCommands.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        commands.findViewById(R.id.obd_send).performClick();
        // An empty command only shows a toast, so no write takes place before the text is entered.
        assertEquals("Please enter command", ShadowToast.getTextOfLatestToast());
        ((EditText) commands.findViewById(R.id.obd_command)).setText("111111*AT+VER?");
        commands.findViewById(R.id.obd_send).performClick();
        deviceAnswers(gatt);
        assertEquals("OK 111111*AT+VER?", ((TextView) commands.findViewById(R.id.obd_answer)).getText().toString());
    }

    @Test
    public void timeIntervalIsSavedAndTheServiceReportsAtIt() throws Exception {
        // The id is stored before Setting starts, so the location reports carry 501.
        pref.edit().putString("vehicle_id", "501").commit();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        click(setting, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText time = dialog.findViewById(R.id.time);
        // The dialog shows 5 when nothing has been saved yet.
        assertEquals("5", time.getText().toString());
        time.setText("2");
        ok();
        // The interval is stored as an int, not as the text from the dialog.
        assertEquals(2, pref.getInt("time_interval", 0));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.5);
        here.setLongitude(-99.25);
        // The location must exist before the service starts, so its first reports already have
        // this position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TeldaToLocationService.class.getName(), started.getComponent().getClassName());
        // Starts the service with the intent Setting sent, using flags 0 and startId 1.
        Robolectric.buildService(TeldaToLocationService.class, started).create().startCommand(0, 1);
        JSONArray history;
        synchronized (server) {
            history = server.data.getJSONArray("history");
        }
        // Counts the records already present, so that the check below ignores them.
        int before = history.length();
        for (int n = 1; n <= 2; n++) {
            // Each pass moves the clock forward by the saved interval of 2 minutes and waits for
            // exactly one more record; with 4 existing records it waits for 5, then 6.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            int reports = before + n;
            waitFor(() -> {
                synchronized (server) {
                    return history.length() == reports;
                }
            });
        }
        // The record at before + 1 is the second new one.
        JSONObject point = history.getJSONObject(before + 1);
        assertEquals("501", point.getString("VehicleID"));
        // Coordinates are reported with six decimals, so 19.5 becomes "19.500000".
        assertEquals("19.500000,-99.250000", point.getString("Latitude") + "," + point.getString("Longitude"));
    }

    @Test
    public void linkedVehicleAndUnitsSetTheMileage() throws Exception {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // With no linked vehicle, row 6 asks for one, and OK opens VehicleList.
        click(setting, 6);
        assertEquals("Please Link Device with vehicle", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        VehicleList vehicles = Robolectric.buildActivity(VehicleList.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        ListView list = vehicles.findViewById(R.id.obd_list);
        // The list fills in from the server in the background, so the test polls until both
        // vehicles are present.
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(vehicles.isFinishing());
        // Choosing row 1 saves all five of vehicle 502's fields into preferences.
        assertEquals("502 356938035643817 Nissan Blue Sedan MXB-5678", pref.getString("vehicle_id", "") + " " + pref.getString("serial_no", "")
                + " " + pref.getString("make", "") + " " + pref.getString("vehicle_name", "") + " " + pref.getString("plate_no", ""));

        click(setting, 3);
        // Unit item 1 stores "Imperial".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Imperial", pref.getString("Unit", ""));
        click(setting, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mileage)).setText("100");
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> "Command sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The 100 entered after choosing Imperial is stored on the server as 160, so the value is
        // converted from miles before it is sent.
        assertEquals("160", vehicle(server, "502").getString("Mileage"));
    }
}
