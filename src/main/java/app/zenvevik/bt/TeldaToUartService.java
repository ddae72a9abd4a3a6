package app.zenvevik.bt;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

public class TeldaToUartService extends Service {
    public static int mConnectionState = 0;
    public static BluetoothDevice mDevice;

    public IBinder onBind(Intent intent) { return null; }
    public void disconnect() {}
}
