package app.teldato.management;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import fleet.FleetServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the fleet-server stand-in, a logged-in user, waiting for AsyncTasks. */
public class TestSupport {
    public static final String USER = "demo", PASSWORD = "fleet2026", PARTNER = "101";

    /** Starts the stand-in (the app's URLs reach it through the JVM's proxy properties). */
    public static FleetServer startServer() throws Exception {
        return FleetServer.start();
    }

    /** Stores what a log in stores, with the agreement already accepted. */
    public static void logIn(String obdCount) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Constants.PREF, 0).edit()
                .putString(Constants.USERNAME, USER)
                .putString(Constants.PASSWORD, PASSWORD)
                .putString(Constants.PARTNERID, PARTNER)
                .putString(Constants.OBDCOUNT, obdCount)
                .putBoolean(Constants.AUTOLOGIN, true)
                .putBoolean(Constants.AGREEMENT_STATUS, true)
                .commit();
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
