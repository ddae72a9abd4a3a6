package app.zenvevik.bt;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zenvevik.bt.model.VehicleModel;

/** The user's OBD devices (Home.vehicleList); the chosen one's Bluetooth address goes back to Setting. */
public class DeviceListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obd_list);
        setTitle("Select Device");
        ListView list = findViewById(R.id.obd_list);
        list.setEmptyView(findViewById(R.id.obd_empty));
        list.setAdapter(new ArrayAdapter<VehicleModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, Home.vehicleList) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View v = super.getView(pos, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(pos).getVehicleName());
                ((TextView) v.findViewById(android.R.id.text2)).setText(getItem(pos).getBtAddress());
                return v;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                setResult(RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, Home.vehicleList.get(pos).getBtAddress()));
                finish();
            }
        });
    }
}
