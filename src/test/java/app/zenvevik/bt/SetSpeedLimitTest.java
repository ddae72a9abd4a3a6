package app.zenvevik.bt;

import static app.teldato.management.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.teldato.management.TestSupport;
import fleet.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class SetSpeedLimitTest {
    FleetServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn("2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emptySpeedIsRefusedAndASetSpeedReachesTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetSpeedLimit.class)
                .putExtra("SpeedLimit", "80 km/h").putExtra("unitId", "356938035643809").putExtra("vehicleId", "501");
        SetSpeedLimit screen = Robolectric.buildActivity(SetSpeedLimit.class, intent).setup().get();
        assertEquals("Over Speed Limits is 80 km/h", ((TextView) screen.findViewById(R.id.speed_limit)).getText().toString());
        screen.findViewById(R.id.change).performClick();
        assertEquals("Please enter speed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.speed)).setText("70");
        screen.findViewById(R.id.change).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Over Speed Set Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("70 km/h", SettingTest.vehicle(server, "501").getString("overspeed"));
    }
}
