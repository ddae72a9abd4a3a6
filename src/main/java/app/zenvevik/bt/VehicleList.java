package app.zenvevik.bt;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zenvevik.bt.model.VehicleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The user's OBD vehicles; with "Type" "Link" the chosen one becomes the linked vehicle. */
public class VehicleList extends AppCompatActivity {
    ArrayList<VehicleModel> vehicles = new ArrayList<>();
    ListView list;
    ProgressDialog pdlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obd_list);
        setTitle("Link Vehicle");
        list = findViewById(R.id.obd_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                VehicleModel vehicle = vehicles.get(pos);
                getSharedPreferences("TeldaToPref", MODE_PRIVATE).edit()
                        .putString("vehicle_id", vehicle.getVehicleID())
                        .putString("serial_no", vehicle.getSerialNo())
                        .putString("make", vehicle.getMake())
                        .putString("vehicle_name", vehicle.getVehicleName())
                        .putString("plate_no", vehicle.getPlateNumber())
                        .commit();
                Toast.makeText(getApplicationContext(), vehicle.getVehicleName() + " linked successfully", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        new VehicleListTask().execute();
    }

    class VehicleListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pdlg = new ProgressDialog(VehicleList.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences pref = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
            String vehicleListUrl = "http://apps.fleet-server.example/teldatoOBD/getvehiclebyusernamejson.aspx?username="
                    + pref.getString("userName", "") + "&partnerid=" + pref.getString("partnerID", "") + "&app=sekuritobd";
            Log.d("URL ObdVehicleData", vehicleListUrl);
            return new HttpManager().makeHttpRequest(vehicleListUrl.replaceAll(" ", "%20"));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdlg.cancel();
            try {
                JSONArray ob = new JSONArray(result);
                for (int i = 0; i < ob.length(); i++) {
                    JSONObject obj = ob.getJSONObject(i);
                    VehicleModel vehicleModel = new VehicleModel();
                    vehicleModel.setVehicleID(obj.getString("VehicleID"));
                    vehicleModel.setVehicleName(obj.getString("UserNick"));
                    vehicleModel.setSerialNo(obj.getString("GVIMEI"));
                    vehicleModel.setMake(obj.getString("Make"));
                    vehicleModel.setPlateNumber(obj.getString("PlateNumber"));
                    vehicles.add(vehicleModel);
                }
            } catch (JSONException e) {
                // "No Vehicle Found", "Please try again" or no answer: the list stays empty
                Log.d("Vehicle list Response", result);
            }
            list.setEmptyView(findViewById(R.id.obd_empty));
            list.setAdapter(new ArrayAdapter<VehicleModel>(VehicleList.this, android.R.layout.simple_list_item_2, android.R.id.text1, vehicles) {
                @Override
                public View getView(int pos, View convertView, ViewGroup parent) {
                    View v = super.getView(pos, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(pos).getVehicleName());
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getItem(pos).getPlateNumber());
                    return v;
                }
            });
        }
    }
}
