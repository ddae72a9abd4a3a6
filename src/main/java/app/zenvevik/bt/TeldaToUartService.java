package app.zenvevik.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

/** The OBD device's BLE UART: commands go to the RX characteristic, answers come as TX notifications. */
public class TeldaToUartService extends Service {
    private static final String TAG = "TeldaToUartService";
    public static final String ACTION_GATT_CONNECTED = "app.zenvevik.bt.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "app.zenvevik.bt.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "app.zenvevik.bt.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "app.zenvevik.bt.EXTRA_DATA";
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED
    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    public static BluetoothDevice mDevice;
    BluetoothGatt mBluetoothGatt;
    private final IBinder mBinder = new LocalBinder();

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.e(TAG, "UART service not found");
                return;
            }
            BluetoothGattCharacteristic tx = service.getCharacteristic(TX_CHAR_UUID);
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid()))
                broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
        }
    };

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        TeldaToUartService getService() {
            return TeldaToUartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        disconnect();
        return super.onUnbind(intent);
    }

    public void connect(String address) {
        disconnect();
        Log.d(TAG, "connecting to " + address);
        mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** Sends value to the device; false when there is no UART to write to. */
    public boolean writeRXCharacteristic(byte[] value) {
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (mConnectionState != BluetoothProfile.STATE_CONNECTED || service == null)
            return false;
        BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
        rx.setValue(value);
        return mBluetoothGatt.writeCharacteristic(rx);
    }
}
