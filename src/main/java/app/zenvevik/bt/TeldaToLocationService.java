package app.zenvevik.bt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TeldaToLocationService extends Service {
    public IBinder onBind(Intent intent) { return null; }
}
