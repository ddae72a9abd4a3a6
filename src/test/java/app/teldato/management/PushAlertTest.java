/*
 * Follows one push message from delivery to the map. The test broadcasts the receive intent with
 * an alert taken from the server's data, then checks the unread counter and the AlertNotification
 * intent that was started. It opens that screen, follows its map button to SimpleMap and waits for
 * the map fragment to hand over its map. texts() flattens a screen into one string, so each
 * screen's labels are compared in one assertion.
 */
package app.teldato.management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fleet.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {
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

    @Test
    public void pushOpensTheAlertAndItsMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the counter at 2 shows that the receiver adds one rather than setting it: 2
        // becomes 3.
        app.getSharedPreferences(Constants.PREF, 0).edit().putInt(Constants.UNREAD_COUNT, 2).commit();
        String alert;
        synchronized (server) {
            // toString gives the alert as JSON text, the form the MSG_KEY extra carries.
            alert = server.data.getJSONArray("alerts").getJSONObject(0).toString();
        }
        // Category and package limit delivery to this app's own receivers for the messaging
        // receive action.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(Constants.MSG_KEY, alert));
        // Broadcast receivers run on the main looper, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, app.getSharedPreferences(Constants.PREF, 0).getInt(Constants.UNREAD_COUNT, 0));
        // The activity is started from the application's context, so the application's shadow
        // records it, and it needs FLAG_ACTIVITY_NEW_TASK.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertNotification.class.getName(), opened.getComponent().getClassName());
        // Masking keeps only this flag, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        AlertNotification notification = Robolectric.buildActivity(AlertNotification.class, opened).setup().get();
        // The alert screen shows vehicle name, plate, alert type, time and the speed in both
        // units.
        assertEquals("Red Van MXA-1234 Over speed 12/01/2026 09:15:00 AM 92 KMh/57MPH",
                texts(notification.findViewById(android.R.id.content)));

        notification.findViewById(R.id.view_map).performClick();
        SimpleMap simpleMap = Robolectric.buildActivity(SimpleMap.class,
                shadowOf(notification).getNextStartedActivity()).setup().get();
        // The map screen orders the same fields differently and gives the speed in km/h only.
        assertEquals("Red Van MXA-1234 12/01/2026 09:15:00 AM Over speed 92 km/h",
                texts(simpleMap.findViewById(android.R.id.content)));
        // A one-element array receives the map from the callback, since lambdas capture only
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) simpleMap.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // The getMapAsync callback runs on the main looper, so map[0] is set only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("Red Van", marker.getTitle());
        // A delta of 0 demands the exact parsed coordinates.
        assertEquals(19.432608, marker.getPosition().latitude, 0);
        assertEquals(-99.133209, marker.getPosition().longitude, 0);
        // The camera target must equal the marker, so the map is centred on the alert's point.
        assertEquals(marker.getPosition().latitude, map[0].getCameraTarget().latitude, 0);
        assertEquals(marker.getPosition().longitude, map[0].getCameraTarget().longitude, 0);
    }

    /** The screen's TextViews' texts (not its buttons), joined by spaces. */
    private static String texts(View view) {
        // Buttons are TextView subclasses, so they are caught here and return an empty string to
        // keep their labels out.
        if (view instanceof TextView)
            return view instanceof Button ? "" : ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup skips the loop and gives an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty child results are skipped so the joined text has no doubled spaces.
            if (!text.isEmpty())
                out.append(out.length() > 0 ? " " : "").append(text);
        }
        return out.toString();
    }
}
