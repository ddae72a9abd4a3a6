/*
 * Drives the vehicle lists reached from the dashboard and from settings, and the screens that a
 * row opens, against a local FleetServer with a stored login. The helpers chain one flow:
 * fromDashboard() opens MainActivity, waits for its permission value and returns the intent a
 * button started. list() builds VehicleListActivity from that intent and waits for its progress
 * dialog to close, click() presses a named row and returns the next intent, and start() builds the
 * target screen. Each test runs in UTC, restored afterwards, and the FoundAddresses shadow answers
 * every Geocoder lookup.
 */
package app.teldato.management;

import static app.teldato.management.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.teldato.management.Model.VehicleBean;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import fleet.FleetServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The vehicle lists of the dashboard and what a row's click does: history, trip view, locate, commands, editing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleListsTest.FoundAddresses.class)
public class VehicleListsTest {
    FleetServer server;
    /**
     * Captured when the instance is built, before setUp switches the default to UTC, so tearDown
     * can restore it.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn("0");
        // A fixed zone keeps times the screens format the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /** A device's Geocoder: every point has an address, or none (Robolectric's answers only the instance a test holds). */
    @Implements(Geocoder.class)
    public static class FoundAddresses {
        /**
         * Static, so a test can set it before the app creates its Geocoder; tearDown clears it.
         */
        static boolean none;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The address line is built from the point, so (19.436111, -99.140278) gives Near
            // 19.436111,-99.140278; the max argument is not used.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Near " + latitude + "," + longitude);
            // When none is set the lookup finds nothing, and the screens fall back to showing
            // coordinates.
            return none ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    @After
    public void tearDown() {
        // Clears the shadow's flag so later tests get addresses again.
        FoundAddresses.none = false;
        server.stop();
        TimeZone.setDefault(zone);
    }

    static Intent fromDashboard(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the static MainActivity.Permission contains "11", which is set once the
        // startup answers arrive, before the button is pressed.
        waitFor(() -> MainActivity.Permission.contains("11"));
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static VehicleListActivity list(Intent intent) {
        VehicleListActivity list = Robolectric.buildActivity(VehicleListActivity.class, intent).setup().get();
        // pd is the list's progress dialog; it closing marks the vehicle list as loaded.
        waitFor(() -> !list.pd.isShowing());
        return list;
    }

    @Test
    public void aResumeBeforeTheListLoadedLeavesNoDialogShown() {
        // The PausedExecutorService holds the list's AsyncTasks until runAll, so the pause and
        // resume happen while the load is still pending.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        ActivityController<VehicleListActivity> screen = Robolectric.buildActivity(VehicleListActivity.class, settingsList("Edit")).setup();
        ProgressDialog first = screen.get().pd;
        // The resume may show a new pd, so the test keeps the first dialog and checks that it was
        // closed too, not only the current one.
        screen.pause().resume();
        loads.runAll();
        waitFor(() -> !screen.get().pd.isShowing());
        assertFalse(first.isShowing());
    }

    static List<String> names(VehicleListActivity list) {
        List<String> names = new ArrayList<>();
        // A list without an adapter yields an empty list rather than an exception.
        for (int i = 0; list.listView.getAdapter() != null && i < list.listView.getAdapter().getCount(); i++)
            names.add(((VehicleBean) list.listView.getAdapter().getItem(i)).getVehiclename());
        return names;
    }

    /** Clicks the vehicle's row; returns what it started. */
    static Intent click(VehicleListActivity list, String name) {
        ListAdapter adapter = list.listView.getAdapter();
        // The click listener sits on the view the adapter builds for the row, so the test builds
        // that view and clicks it.
        adapter.getView(names(list).indexOf(name), null, list.listView).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String location(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.locationtv)).getText().toString();
    }

    static String marker(GoogleMap map) {
        Marker m = map.getMarkers().get(0);
        // Formats marker count, title and latitude, for example 1 Red Van 19.432608.
        return map.getMarkers().size() + " " + m.getTitle() + " " + m.getPosition().latitude;
    }

    JSONObject vehicle(String id) throws Exception {
        synchronized (server) {
            // The loop has no end condition; an id that is missing runs past the array, where
            // getJSONObject throws JSONException.
            for (int i = 0; ; i++)
                if (server.data.getJSONArray("vehicles").getJSONObject(i).getString("VehicleID").equals(id))
                    return server.data.getJSONArray("vehicles").getJSONObject(i);
        }
    }

    @Test
    public void viewHistoryShowsTheChosenPointOnTheMapPage() {
        // Dashboard history button, then the vehicle list, then the Red Van row, then MapActivity.
        MapActivity map = start(MapActivity.class, click(list(fromDashboard(R.id.viewHistory)), "Red Van"));
        // Both the map and the pdlg dialog must be done before the markers are read.
        waitFor(() -> map.mapViewFragment.googleMap != null && !map.pdlg.isShowing());
        assertEquals("1 Red Van 19.432608", marker(map.mapViewFragment.googleMap));
        assertEquals(3, map.dataViewFragment.listView.getAdapter().getCount());
        // The empty address of 9002 was found by the Geocoder and stored at the stand-in.
        assertTrue(HttpManager.getData(Constants.BASEIP + "gethistorydatajson.aspx?username=demo&partnerid=101&vehicleid=501")
                .contains("\"location\":\"Near 19.436111,-99.140278\""));

        // Page 1 holds the data list; clicking the time of row 2 must switch back to page 0 and
        // move the single marker to that point.
        map.getViewPager().setCurrentItem(1);
        map.dataViewFragment.listView.getAdapter().getView(2, null, null).findViewById(R.id.timetv).performClick();
        waitFor(() -> map.getViewPager().getCurrentItem() == 0);
        assertEquals("1 Red Van 19.451054", marker(map.mapViewFragment.googleMap));
    }

    @Test
    public void pointsWithoutAnAddressShowTheirCoordinates() {
        FoundAddresses.none = true;
        // vehicleId is a static that MapActivity reads, so the screen can be built from an empty
        // Intent.
        MapActivity.vehicleId = "501";
        MapActivity map = start(MapActivity.class, new Intent());
        waitFor(() -> map.getViewPager().getAdapter() != null);
        map.getViewPager().setCurrentItem(1);
        // The shadow finds no address, so row 1 shows its coordinates.
        assertEquals("19.436111 , -99.14027", location(map.dataViewFragment.listView, 1));
        // Changing the bean and building the row view again shows that the row reads the bean on
        // each getView.
        DataViewFragment.vehicleList.get(1).setLatitude("19.4");
        assertEquals("19.4 , -99.14027", location(map.dataViewFragment.listView, 1));
    }

    @Test
    public void historyFilterReloadsWithTheChosenDays() {
        MapActivity.vehicleId = "501";
        MapActivity map = start(MapActivity.class, new Intent());
        waitFor(() -> DataViewFragment.vehicleList.size() == 3);
        map.findViewById(R.id.filter).performClick();
        // The filter is started for a result, which must be passed back by hand further down.
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        ViewTripFilter filter = start(ViewTripFilter.class, request.intent);
        // Both dates name a single day, and the reload must return two of the three points.
        ViewTripFilter.FromDate = ViewTripFilter.ToDate = "2026-12-01";
        filter.findViewById(R.id.apply).performClick();
        // Robolectric does not route results between activities, so the filter's result intent is
        // given to MapActivity here.
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> DataViewFragment.vehicleList.size() == 2);
    }

    /** A user's tap: the main looper runs between two taps. */
    static void tap(TripViewMapFragment f, int button) {
        f.getView().findViewById(button).performClick();
        // A true condition idles the looper exactly once, so work posted by this tap runs before
        // the next tap.
        waitFor(() -> true);
    }

    @Test
    public void tripViewReplaysTheTrip() {
        ViewTripFilter filter = start(ViewTripFilter.class, click(list(fromDashboard(R.id.lltrip_view)), "White Truck"));
        ViewTripFilter.FromDate = "2026-12-01";
        ViewTripFilter.ToDate = "2026-12-03";
        filter.findViewById(R.id.apply).performClick();
        ActivityController<ViewTripMapActivity> screen = Robolectric.buildActivity(ViewTripMapActivity.class, shadowOf(filter).getNextStartedActivity()).setup();
        ViewTripMapActivity trip = screen.get();
        // When loading is done the map has one marker for each of the trip's three points.
        waitFor(() -> trip.mapViewFragment.googleMap != null && trip.mapViewFragment.googleMap.getMarkers().size() == 3);
        GoogleMap map = trip.mapViewFragment.googleMap;
        assertEquals(3, DataTripViewFragment.vehicleList.size());

        TripViewMapFragment f = trip.mapViewFragment;
        // Starting playback clears the map and then adds one marker per step over time; the test
        // waits for the second.
        tap(f, R.id.play_pause);
        assertEquals(0, map.getMarkers().size());
        waitFor(() -> map.getMarkers().size() == 2);
        // Paused at two markers, forward adds the third and backward removes it again.
        tap(f, R.id.play_pause);
        tap(f, R.id.forward);
        assertEquals(3, map.getMarkers().size());
        tap(f, R.id.backward);
        assertEquals(2, map.getMarkers().size());
        tap(f, R.id.first);
        // After first, the only marker is the trip's starting point at 19.360833.
        assertEquals(19.360833, map.getMarkers().get(0).getPosition().latitude, 0);
        tap(f, R.id.play_pause);
        waitFor(() -> map.getMarkers().size() == 2);
        tap(f, R.id.stop);
        // stop shows all three points again.
        assertEquals(3, map.getMarkers().size());
        // first, backward, forward: the second point
        tap(f, R.id.first);
        tap(f, R.id.backward);
        tap(f, R.id.forward);
        // Index 1 is the second point, at 19.3725.
        assertEquals(19.3725, map.getMarkers().get(1).getPosition().latitude, 0);
        trip.getViewPager().setCurrentItem(1);
        DataTripViewFragment.vehicleList.get(1).setLatitude("19.4");
        // As on the history screen, the row reads the changed bean; the longitude is taken from
        // the trip's second point.
        assertEquals("19.4 , -99.16083", location(trip.dataViewFragment.listView, 1));

        // a playback that reached its end starts over
        tap(f, R.id.play_pause);
        // From the second point, playback runs to the end at three markers; pause and play then
        // restart from one marker.
        waitFor(() -> map.getMarkers().size() == 3);
        tap(f, R.id.play_pause);
        tap(f, R.id.play_pause);
        waitFor(() -> map.getMarkers().size() == 1);
        // leaving the screen ends the playback
        screen.pause().stop().destroy();
        // Idles the looper for 2.5 real seconds; the count must stay at one, so no playback step
        // runs after destroy.
        long end = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void locateAndSvr() throws Exception {
        VehicleListActivity list = list(fromDashboard(R.id.locate));
        String[] commands = {"view", "activate", "deactivate"};
        for (int i = 0; i < 3; i++) {
            click(list, "Blue Sedan");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(commands[i], intent.getStringExtra("command"));
            MapSVR svr = start(MapSVR.class, intent);
            // view shows the vehicle on the map; the other two commands set the server's SVR field
            // to true or false and end with a toast starting with svr.
            if (i == 0) {
                waitFor(() -> svr.mapViewFragment.googleMap != null);
                assertEquals("1 Blue Sedan 19.419444", marker(svr.mapViewFragment.googleMap));
            } else {
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("svr"));
                assertEquals(i == 1 ? "true" : "false", vehicle("502").getString("SVR"));
                // Clears the toasts so the next round cannot match the earlier svr toast.
                ShadowToast.reset();
            }
        }
        // The static vehicleId lets MapSVR be built from a bare Intent; with id 999 the activate
        // command must end in Command Failed.
        MapSVR.vehicleId = "999";
        start(MapSVR.class, new Intent().putExtra("command", "activate"));
        waitFor(() -> "Command Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commandsListOnlyVehiclesInTheRightStateAndChangeIt() throws Exception {
        VehicleListActivity arm = list(fromDashboard(R.id.arm));
        // Arming Blue Sedan moves it from the arm list to the disarm list, so both lists follow
        // each vehicle's ArmDisarm value on the server.
        assertEquals("[Blue Sedan, White Truck]", names(arm).toString());
        click(arm, "Blue Sedan");
        waitFor(() -> "Command sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("arm", vehicle("502").getString("ArmDisarm"));
        assertEquals("[Red Van, Blue Sedan]", names(list(fromDashboard(R.id.disarm))).toString());

        VehicleListActivity enable = list(fromDashboard(R.id.enable));
        assertEquals("[Blue Sedan, White Truck]", names(enable).toString());
        ((TextView) enable.findViewById(R.id.search)).setText("xc-90");
        // The search filters the list after the text change, hence the wait; xc-90 matches only
        // White Truck, which is not its name.
        waitFor(() -> names(enable).toString().equals("[White Truck]"));
        click(enable, "White Truck");
        // Message.pdlg is the static progress dialog of the enable command; it closing means the
        // server answered.
        waitFor(() -> !Message.pdlg.isShowing());
        assertTrue(vehicle("503").getBoolean("EnableStatus"));
        // Enabling White Truck moves it to the disable list.
        assertEquals("[Red Van, White Truck]", names(list(fromDashboard(R.id.disable))).toString());
    }

    static Intent settingsList(String command) {
        // The same extras SettingActivity gives for the Edit and SpeedLimit items.
        return new Intent(RuntimeEnvironment.getApplication(), VehicleListActivity.class).putExtra("command", command)
                .putExtra("url", "getvehiclebyusernamejson.aspx?username=demo&partnerid=101&app=teldato");
    }

    @Test
    public void addAndEditVehicles() throws Exception {
        VehicleListActivity list = list(settingsList("Edit"));
        list.findViewById(R.id.add).performClick();
        // The add button opens the editor without a vehicle; saving it makes the server store the
        // new vehicle as 504.
        VehcileEditor add = start(VehcileEditor.class, shadowOf(list).getNextStartedActivity());
        ((TextView) add.findViewById(R.id.vehicle_name)).setText("Green Bus");
        ((TextView) add.findViewById(R.id.plate_number)).setText("MXD-3456");
        add.findViewById(R.id.save).performClick();
        waitFor(add::isFinishing);
        assertEquals("Vehicle Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Green Bus MXD-3456", vehicle("504").getString("UserNick") + " " + vehicle("504").getString("PlateNumber"));

        // Clicking a row in the Edit list opens the editor filled with that vehicle, including its
        // VIN.
        VehcileEditor edit = start(VehcileEditor.class, click(list, "Red Van"));
        assertEquals("1FTBW2CM5HKA10501", ((TextView) edit.findViewById(R.id.vin)).getText().toString());
        ((TextView) edit.findViewById(R.id.vehicle_name)).setText("Red Van & Co");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Red Van & Co MXA-1234", vehicle("501").getString("UserNick") + " " + vehicle("501").getString("PlateNumber"));
    }

    @Test
    public void speedLimitIsSetForTheChosenVehicle() throws Exception {
        Intent intent = click(list(settingsList("SpeedLimit")), "Blue Sedan");
        // The row passes on both the vehicle id and the unit id.
        assertEquals("502 356938035643817", intent.getStringExtra("vehicleId") + " " + intent.getStringExtra("unitId"));
        // The speed limit screen comes from the bt package and shows the vehicle's current limit
        // from the server.
        Activity set = start(app.zenvevik.bt.SetSpeedLimit.class, intent);
        assertEquals("Over Speed Limits is 100 km/h",
                ((TextView) set.findViewById(app.zenvevik.bt.R.id.speed_limit)).getText().toString());
        set.findViewById(app.zenvevik.bt.R.id.change).performClick();
        // An empty speed is refused locally, with no call to the server.
        assertEquals("Please enter speed", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(app.zenvevik.bt.R.id.speed)).setText("90");
        set.findViewById(app.zenvevik.bt.R.id.change).performClick();
        waitFor(set::isFinishing);
        // The server stores the new limit together with its unit.
        assertEquals("90 km/h", vehicle("502").getString("overspeed"));
    }
}
