package app.zenvevik.bt;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/** Reports the phone's location for the linked vehicle every time_interval minutes until stopped. */
public class TeldaToLocationService extends Service {
    private final Handler handler = new Handler();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            Location location = lastLocation();
            if (location != null) {
                SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
                String url = "http://apps.fleet-server.example/teldatoOBD/UpdateLocation.aspx?username=" + pref.getString("userName", "")
                        + "&partnerid=" + pref.getString("partnerID", "") + "&vehicleid=" + pref.getString("vehicle_id", "")
                        + "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
                new UpdateLocationTask().execute(url);
            }
            handler.postDelayed(this, interval());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(report);
        handler.postDelayed(report, interval());
        return START_STICKY;
    }

    private long interval() {
        return getSharedPreferences("TeldaToPref", MODE_PRIVATE).getInt("time_interval", 5) * 60000L;
    }

    /** The last known location, from GPS else the network; null when there is none or no permission. */
    private Location lastLocation() {
        try {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(report);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class UpdateLocationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.d("Url=", params[0]);
            return new HttpManager().makeHttpRequest(params[0].replaceAll(" ", "%20"));
        }
    }
}
