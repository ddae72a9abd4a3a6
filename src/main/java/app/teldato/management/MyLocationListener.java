package app.teldato.management;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationListener {
    Context context;

    public MyLocationListener(Context context) {
        this.context = context;
    }

    /**
     * The last known location, from GPS else the network; null when there is none or the
     * location permission is not granted.
     */
    public Location getLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
