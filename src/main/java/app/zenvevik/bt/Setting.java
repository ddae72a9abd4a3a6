/*
 * Presents a settings list whose row position selects an action: choosing a Bluetooth device,
 * opening the Calibration and SettingCommands screens, setting the location interval, the unit
 * system, vehicle linking and mileage. Choices are kept in the app's private preferences, while
 * the device choice writes the static device field of TeldaToUartService. Device selection chains
 * three steps: connect turns Bluetooth on if needed, VehicleListTask reloads the shared
 * Home.vehicleList from the server, then DeviceListActivity returns an address handled in
 * onActivityResult. Mileage is sent as a command request through MileageTask.
 */
package app.zenvevik.bt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zenvevik.bt.model.VehicleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends AppCompatActivity {
    public static final String TAG = "Setting";
    protected static final int REQUEST_SELECT_DEVICE = 1;
    protected static final int REQUEST_ENABLE_BT = 2;
    /**
     * Row icons by position; getView indexes this with the same position as settings, so the
     * string array from resources must not hold more than these nine entries.
     */
    int images[] = {R.drawable.change_device, R.drawable.callibration, R.drawable.clock, R.drawable.measurement_unit, R.drawable.link_vehicle, R.drawable.obd_commands, R.drawable.speed, R.drawable.information, R.drawable.rate_us};
    /**
     * Row titles loaded in onCreate; its length sets the list's row count.
     */
    String settings[] = null;
    ListView list;
    /**
     * Null only when the device has no Bluetooth, in which case onCreate closes the screen before
     * any other member uses it.
     */
    protected BluetoothAdapter mBtAdapter = null;
    /**
     * Shared by VehicleListTask and MileageTask; each creates a new dialog in onPreExecute and
     * cancels it in onPostExecute.
     */
    ProgressDialog pdlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        list = findViewById(R.id.listView1);
        settings = getResources().getStringArray(R.array.setting_list);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Finishing and returning here skips the adapter and click setup, so connect never runs
        // with a null adapter.
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Typeface font = Typeface.createFromAsset(getAssets(), "ColabReg.otf");
        TextView textView = findViewById(R.id.powered_by_text);
        textView.setTypeface(font);
        list.setAdapter(new SettingListAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int pos, long id) {

                // Cases follow the row order of images and settings; a position with no case does
                // nothing.
                switch (pos) {
                    case 0:
                        connect();
                        break;
                    case 1:
                        // Calibration and OBD commands both need a live connection, read from the
                        // service's static state; the target screen class is then passed to
                        // CheckIgnition.
                        if (TeldaToUartService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            new CommonUtilities().CheckIgnition(Setting.this, Calibration.class);
                        } else {
                            Toast.makeText(getApplicationContext(), "OBD device not connected!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        showpopup();
                        break;
                    case 3:
                        setUnit();
                        break;
                    case 4:
                        startActivity(new Intent(getApplicationContext(), VehicleList.class).putExtra("Type","Link"));
                        break;
                    case 5:
                        if (TeldaToUartService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            new CommonUtilities().CheckIgnition(Setting.this, SettingCommands.class);
                        } else {
                            Toast.makeText(getApplicationContext(), "OBD device not connected!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6:
                        SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
                        // An empty serial number means no device is linked yet, so the user is
                        // offered vehicle linking instead of the mileage dialog.
                        if(pref.getString("serial_no", "").equals("")) {
                            new AlertDialog.Builder(Setting.this)
                                    .setIcon(R.drawable.sekurus_obd)
                                    .setTitle("Alert")
                                    .setMessage("Please Link Device with vehicle")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(getApplicationContext(), VehicleList.class).putExtra("Type", "Link"));
                                        }
                                    }).setNegativeButton("Cancel", null).show();
                        }else {
                          showMileagePopup();
                        }
                        break;

                }
            }
        });

    }

    /**
     * Builds a custom mileage dialog that its own Ok and Cancel buttons close; sp and pref inside
     * read the same preferences file.
     */
    public void showMileagePopup(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.set_mileage, null);
        final EditText mileage = view.findViewById(R.id.mileage);
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        final SharedPreferences sp=getSharedPreferences("TeldaToPref",MODE_PRIVATE);
        // Only the label changes with the unit; the typed number is converted later in the Ok
        // handler.
        if(sp.getString("Unit","Metric").equals("Metric")) {
            ((TextView) view.findViewById(R.id.textView2)).setText(getResources().getString(R.string.enter_mileage_km));
        }else{
            ((TextView) view.findViewById(R.id.textView2)).setText(getResources().getString(R.string.enter_mileage_mile));
        }
        alert.setTitle("Set Mileage");
        alert.setIcon(R.drawable.speed);
        alert.setView(view);
        final AlertDialog alertDialog= alert.create();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and input Integer.parseInt rejects, such as text, decimals or values
                // beyond int range, both close the dialog and open a fresh one.
                if (!mileage.getText().toString().equals("")) {

                    try {
                        SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
                        String username = pref.getString("userName", "");
                        String partnerid = pref.getString("partnerID", "");
                        String vehicle_id = pref.getString("vehicle_id","");
                        int miles= Integer.parseInt(mileage.getText().toString());
                        String command;
                        // Imperial input is in miles; convert to kilometres
                        if(sp.getString("Unit","Metric").equals("Imperial")){
                            // The cast truncates: 100 miles gives 160.934 and is sent as 160.
                            miles = (int)(miles * 1.60934);
                        }
                         command = "111111*AT+MIL="+miles;
                        // Only the command is URI-encoded, as it holds characters such as *, + and
                        // =; the other values go into the query as stored.
                        String url = "http://apps.fleet-server.example/SendSMS.aspx?ID=" + username + "&commandname=" + Uri.encode(command) + "&partnerid=" + partnerid + "&vehicleid=" + vehicle_id;
                        new MileageTask().execute(url);
                        // The dialog closes as soon as the task starts; the server's reply appears
                        // later as a toast from MileageTask.
                        alertDialog.cancel();
                    }catch (Exception ex){
                        Toast.makeText(getApplicationContext(), "Invalid Mileage!", Toast.LENGTH_SHORT).show();
                        alertDialog.cancel();
                        showMileagePopup();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Invalid Mileage!", Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();
                    showMileagePopup();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }
    /**
     * The toolbar's home arrow acts like the back key; other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Prefills the stored interval, or 5 when none is saved, and on Ok stores the new value, which
     * the toast reports in minutes.
     */
    public void showpopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.set_time_interval, null);
        final EditText time = view.findViewById(R.id.time);

        time.setText("" + getSharedPreferences("TeldaToPref", MODE_PRIVATE).getInt("time_interval", 5));
        alert.setTitle("Set Time Interval");
        alert.setIcon(R.drawable.clock);

        alert.setView(view);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!time.getText().toString().equals("")) {

                    try {
                        SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Any integer parseInt accepts, including zero or a negative value, is
                        // stored; non-numeric text throws and reopens the dialog.
                        editor.putInt("time_interval", Integer.parseInt(time.getText().toString()));
                        editor.putString("set_time_interval", "true");
                        // commit writes synchronously, so the service restart below happens after
                        // the interval and flag are saved.
                        editor.commit();
                        // Stopping and then starting the location service gives it a fresh start
                        // after the change.
                        stopService(new Intent(getApplicationContext(), TeldaToLocationService.class));
                        startService(new Intent(getApplicationContext(), TeldaToLocationService.class));

                        Toast.makeText(getApplicationContext(), "Time Interval set successfully for " + time.getText().toString() + " minnutes!", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Invalid time!", Toast.LENGTH_SHORT).show();
                        showpopup();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid time!", Toast.LENGTH_SHORT).show();
                    showpopup();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    /**
     * The stored text is exactly "Metric" or "Imperial"; showMileagePopup compares against these
     * strings and treats an unset value as Metric.
     */
    public void setUnit() {
        final CharSequence[] Units = {"Metric", "Imperial"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Units Standard");
        builder.setItems(Units, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("Unit", String.valueOf(Units[item]));
                editor.commit();
                Toast.makeText(getApplicationContext(), Units[item] + " set  as default Unit!", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_DEVICE:
                //When the DeviceListActivity return, with the selected device address
                if (resultCode == RESULT_OK && data != null) {

                    // A previously chosen device is disconnected through Home's service before the
                    // static device field is replaced.
                    if (TeldaToUartService.mDevice != null) {

                        Home.mService.disconnect();

                    }

                    String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Only the device reference changes here; no connection is started in this
                    // code, and the screen closes right after.
                    TeldaToUartService.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

                    Log.d(TAG, "... onActivityResultdevice.address==" + TeldaToUartService.mDevice + "mserviceValue" + Home.mService);


                    Toast.makeText(getApplicationContext(), "Default device changed succesfully", Toast.LENGTH_SHORT).show();

                    finish();
                }
                break;
            case REQUEST_ENABLE_BT:
                // Bluetooth was just turned on at the user's request, so loading vehicles
                // continues as connect would have done directly.
                if (resultCode == RESULT_OK)
                    new VehicleListTask().execute();
                break;
            default:
                Log.e(TAG, "wrong request code");
                break;
        }

    }

    /**
     * With Bluetooth off, loading vehicles waits for the enable request to return through
     * onActivityResult; otherwise it starts at once.
     */
    public void connect() {
        try {
            if (!mBtAdapter.isEnabled()) {
                Log.i(TAG, "onClick - BT not enabled yet");
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                new VehicleListTask().execute();
            }
        } catch (Exception ex) {
            // The dialog is cancelled only if a task had already created and shown it.
            if (pdlg != null && pdlg.isShowing()) {
                pdlg.cancel();
            }
            Toast.makeText(
                    getApplicationContext(),
                    "Conection problem !\n Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getItem and getItemId both return the position, which is all the click handler uses.
     */
    class SettingListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return settings.length;
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call, with icon and title both chosen by
            // position.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.setting_view, null);
            TextView title = v.findViewById(R.id.textView1);
            ImageView img = v.findViewById(R.id.imageView1);
            img.setImageResource(images[pos]);
            title.setText(settings[pos]);
            return v;
        }

    }

    /**
     * Runs the vehicle list request in the background, refills Home.vehicleList and then opens the
     * device picker.
     */
    class VehicleListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pdlg = new ProgressDialog(Setting.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
            String partnerid = pref.getString("partnerID", "");
            String vehicleListUrl = "http://apps.fleet-server.example/teldatoOBD/getvehiclebyusernamejson.aspx?username="
                    + pref.getString("userName", "") + "&partnerid=" + partnerid + "&app=sekuritobd";
            Log.d("URL ObdVehicleData",
                    vehicleListUrl);
            return new HttpManager()
                    .makeHttpRequest(vehicleListUrl.replaceAll(" ", "%20"));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Vehicle list Response", result);
            pdlg.cancel();
            // The two known text replies leave the previous vehicle list untouched; other replies
            // are parsed as a JSON array.
            if ((result != "" || result != null)
                    && !result.trim().equals("Please try again")
                    && !result.trim().equals("No Vehicle Found")) {

                // Clearing before parsing means a reply that is not valid JSON leaves the list
                // empty, and a failure partway keeps only the entries added before it.
                Home.vehicleList.clear();

                JSONArray ob;
                try {

                    ob = new JSONArray(result);

                    for (int i = 0; i < ob.length(); i++) {
                        // Each object must carry all six keys; a missing key throws JSONException
                        // and ends the loop.
                        JSONObject obj = ob.getJSONObject(i);
                        VehicleModel vehicleModel = new VehicleModel();
                        vehicleModel.setVehicleID(obj.getString("VehicleID"));
                        vehicleModel.setVehicleName(obj.getString("UserNick"));
                        vehicleModel.setSerialNo(obj.getString("GVIMEI"));
                        vehicleModel.setBtAddress(obj.getString("BtAddress"));
                        vehicleModel.setMake(obj.getString("Make"));
                        vehicleModel.setPlateNumber(obj.getString("PlateNumber"));
                        Home.vehicleList.add(vehicleModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The device picker opens whatever the reply was, including the no-vehicle replies;
            // its result returns to onActivityResult under REQUEST_SELECT_DEVICE.
            startActivityForResult(new Intent(Setting.this, DeviceListActivity.class), REQUEST_SELECT_DEVICE);
        }

    }
    /**
     * Sends the mileage command URL built in showMileagePopup and shows the server's reply text to
     * the user.
     */
    class MileageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pdlg = new ProgressDialog(Setting.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            Log.d("Url=", params[0]);
            return new HttpManager()
                    .makeHttpRequest(params[0].replaceAll(" ", "%20"));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Response", result);
            pdlg.cancel();
            // A null or empty reply gets a generic message; any other reply, success or error, is
            // shown trimmed as the toast.
            if (result == null || result.equals("")) {
                Toast.makeText(Setting.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Setting.this, result.trim(), Toast.LENGTH_SHORT).show();
            }


        }

    }
}
