package app.zenvevik.bt;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.zenvevik.bt.model.VehicleModel;

import java.util.ArrayList;

public class Home extends AppCompatActivity {
    public static TeldaToUartService mService;
    public static ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    TextView status;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((TeldaToUartService.LocalBinder) binder).getService();
            connectDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obd_home);
        status = findViewById(R.id.obd_status);
        findViewById(R.id.obd_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Setting.class));
            }
        });
        IntentFilter filter = new IntentFilter(TeldaToUartService.ACTION_GATT_CONNECTED);
        filter.addAction(TeldaToUartService.ACTION_GATT_DISCONNECTED);
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
        bindService(new Intent(this, TeldaToUartService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from Setting, the chosen device may have changed
        connectDevice();
        showStatus();
    }

    private void connectDevice() {
        if (mService != null && TeldaToUartService.mDevice != null && TeldaToUartService.mConnectionState != BluetoothProfile.STATE_CONNECTED)
            mService.connect(TeldaToUartService.mDevice.getAddress());
    }

    private void showStatus() {
        status.setText(TeldaToUartService.mConnectionState == BluetoothProfile.STATE_CONNECTED ? "OBD device connected" : "OBD device not connected");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        unbindService(mServiceConnection);
        mService = null;
    }
}
