/*
 * Tests the trip queue kept in Database and its upload once a network connects. Trips are inserted
 * with files written by tripFile(), and connect() sends a connectivity broadcast for a chosen
 * network type, after which the app sends queued trips to the local FleetServer; uploaded() counts
 * the trips the server holds. The tests expect that a non-Wi-Fi network, a trip the server refuses
 * and a file without a trip each leave rows in the queue. tearDown resets the static
 * TripService.InternetType, which one test changes.
 */
package app.teldato.management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import fleet.FleetServer;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TripUploadTest {
    FleetServer server;
    /**
     * Initialised for each test instance, after Robolectric has set up the application.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        TripService.InternetType = 0;
    }

    private String tripFile(String name, String vehicleId) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            // The first line is a plain header and the second holds the JSON trip for the given
            // vehicle.
            out.write("trip log\n{\"VehicleId\":\"" + vehicleId + "\",\"locations\":[{\"lat\":\"19.432608\",\"lng\":\"-99.133209\"}]}\n");
        }
        return file.getPath();
    }

    private void connect(int type) {
        // A connected NetworkInfo of the given type, with subtype 0 and marked as available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // The connectivity receiver runs when the looper idles; the uploads then continue on
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int uploaded() throws Exception {
        // Reads under the server's lock, as the other tests do whenever they touch its data.
        synchronized (server) {
            return server.data.getJSONArray("trips").length();
        }
    }

    @Test
    public void wifiUploadsQueuedTripsAndEmptiesTheQueue() throws Exception {
        Database db = new Database(context);
        db.insert("demo", "501", "Red Van", tripFile("a.txt", "501"), "MXA-1234");
        db.insert("demo", "502", "Blue Sedan", tripFile("b.txt", "502"), "MXB-5678");
        assertEquals(2, db.GetTripsForUpload().size());

        connect(ConnectivityManager.TYPE_WIFI);
        // A new Database on each poll reads the current queue, and the wait ends once it is empty.
        TestSupport.waitFor(() -> new Database(context).GetTripsForUpload().isEmpty());
        synchronized (server) {
            assertEquals(2, server.data.getJSONArray("trips").length());
            // Index 1 holds vehicle 502, so the trips reach the server in insertion order.
            assertEquals("502", server.data.getJSONArray("trips").getJSONObject(1).getString("VehicleId"));
        }
    }

    /** Waits for the queued AsyncTasks and runs their results, twice over for a chained upload. */
    private void drainAsyncTasks() throws Exception {
        // Each round queues a marker task on SERIAL_EXECUTOR, which runs tasks one at a time in
        // order, so when the marker is done every earlier AsyncTask is done too. Idling then runs
        // their results, which can queue a further upload, and the next round waits for that one.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            // Throws TimeoutException if the queue does not reach the marker within 15 seconds.
            done.get(15, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRefusalOrAnotherNetworkKeepsTheQueue() throws Exception {
        Database db = new Database(context);
        db.insert("demo", "501", "Red Van", tripFile("a.txt", "501"), "MXA-1234");
        // The assertions below expect the server to refuse vehicle 999, so its row stays in the
        // queue.
        db.insert("demo", "999", "Unknown", tripFile("c.txt", "999"), "XXX");

        // A mobile connection must upload nothing and keep both rows.
        connect(ConnectivityManager.TYPE_MOBILE);
        drainAsyncTasks();
        assertEquals(0, uploaded());
        assertEquals(2, db.GetTripsForUpload().size());

        connect(ConnectivityManager.TYPE_WIFI);
        drainAsyncTasks();
        assertEquals(1, uploaded());
        // tripFile writes c.txt again and returns the same path, which is all that remains queued.
        assertEquals(tripFile("c.txt", "999"), db.GetTripsForUpload().get(0).get("LocationPath"));
    }

    @Test
    public void aFileWithoutATripStaysQueuedAndTheNextOneIsUploaded() throws Exception {
        Database db = new Database(context);
        File empty = new File(context.getFilesDir(), "empty.txt");
        // A zero-byte file holds no trip line, so its row must stay queued while the next row is
        // uploaded.
        empty.createNewFile();
        db.insert("demo", "501", "Red Van", empty.getPath(), "MXA-1234");
        db.insert("demo", "502", "Blue Sedan", tripFile("b.txt", "502"), "MXB-5678");

        connect(ConnectivityManager.TYPE_WIFI);
        drainAsyncTasks();
        assertEquals(1, uploaded());
        assertEquals(empty.getPath(), db.GetTripsForUpload().get(0).get("LocationPath"));
    }

    @Test
    public void storeKeepsFiveTripsListsPerUserAndQueuesByOption() {
        Database db = new Database(context);
        // Trips 501 to 505 belong to demo and 506 to other.
        for (int i = 1; i <= 6; i++)
            db.insert(i == 6 ? "other" : "demo", "50" + i, "V" + i, "/trip" + i, "P" + i);
        // Of the five demo trips GetTrips lists four, beginning at /trip2, while the upload queue
        // holds all six.
        assertEquals(4, db.GetTrips("demo").size());
        assertEquals("/trip2", db.GetTrips("demo").get(0).get("LocationPath"));
        assertEquals("506", db.GetTrips("other").get(0).get("VehicleId"));
        assertEquals(6, db.GetTripsForUpload().size());

        // Neither of the two inserts below, one with trip_data_option 0 and one with option 1 and
        // InternetType 1, adds to the upload queue, which stays at six.
        context.getSharedPreferences(Constants.PREF, 0).edit().putInt("trip_data_option", 0).commit();
        db.insert("demo", "501", "V", "/trip7", "P");
        // InternetType is static, so tearDown sets it back to 0 for the other tests.
        TripService.InternetType = 1;
        context.getSharedPreferences(Constants.PREF, 0).edit().putInt("trip_data_option", 1).commit();
        db.insert("demo", "501", "V", "/trip8", "P");
        assertEquals(6, db.GetTripsForUpload().size());
        // demo's and other's listed trips together must total five after the two extra inserts.
        assertEquals(5, db.GetTrips("demo").size() + db.GetTrips("other").size());
    }
}
