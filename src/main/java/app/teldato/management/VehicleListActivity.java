/*
 * Lists vehicles for the action named by the command intent extra, loading them again on each
 * resume from the server path in the url extra. onResume rebuilds the layout, shows a progress
 * dialog and runs VehicleListTask. That task fetches the response off the UI thread, turns the
 * JSON array into VehicleBean objects in onPostExecute and hands them, with the command, to a
 * VehicleListAdapter. The command decides which JSON keys are read and which vehicles are kept.
 * The search box filters through the adapter that the last successful load created.
 */
package app.teldato.management;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.teldato.management.Adapter.VehicleListAdapter;
import app.teldato.management.Model.VehicleBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListActivity extends AppCompatActivity {

    ListView listView;
    ProgressDialog pd;
    HttpManager httpManager;
    ImageView add;
    String URL = null;
    String command = "";
    private VehicleListAdapter adapter;
    /**
     * Cleared before each parse, so repeated resumes do not pile up entries. The adapter is given
     * this same list.
     */
    ArrayList<VehicleBean> vehicleList = new ArrayList<VehicleBean>();

    @Override
    protected void onResume() {
        super.onResume();

        // The layout and all listeners are set up on every resume, so each return to the activity
        // starts a new load.
        setContentView(R.layout.activity_vehicle_list);
        listView = findViewById(R.id.vehicleList);
        add = findViewById(R.id.add);
        // A resume before the last load ended replaces its dialog, so that one is dismissed first
        if (pd != null)
            pd.dismiss();
        pd = new ProgressDialog(VehicleListActivity.this);
        pd.setMessage("Loading...");
        command = getIntent().getStringExtra("command");
        // The url extra is a path appended to Constants.BASEIP.
        URL = Constants.BASEIP + getIntent().getStringExtra("url");
        // getStringExtra returns null for an absent extra, and equals would then throw, so callers
        // must pass command.
        if (command.equals("Edit")) {
            add.setVisibility(View.VISIBLE);
        }
        pd.show();
        new VehicleListTask().execute(URL);
        final EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // adapter is created only in onPostExecute, after a reply that parses.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor in add mode through the Mode extra.
                startActivity(new Intent(getApplicationContext(), VehcileEditor.class).putExtra("Mode", "add"));
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing here means back does not return to this list.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pd.dismiss();
    }

    public class VehicleListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.e("URL ", " " + strings[0]);
                // Any failure becomes null, which onPostExecute shows as no data.
                return HttpManager.getData(strings[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty body or the literal no-data reply skips parsing and shows the noData
                // view.
                if (result != null && !result.equals("") && !result.trim().equals("No HistoryModel Found")) {
                    findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
                    JSONArray arry = new JSONArray(result);
                    vehicleList.clear();
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject obj = (JSONObject) arry.get(i);
                        VehicleBean vehicle = new VehicleBean();

                        vehicle.setModel(obj.getString("ModelName"));
                        vehicle.setYear(obj.getString("ModelYear"));
                        vehicle.setMake(obj.getString("Make"));
                        vehicle.setColor(obj.getString("Color"));
                        vehicle.setVin(obj.getString("VIN"));
                        vehicle.setImage(obj.getString("images"));
                        vehicle.setVehicleid(obj.getString("VehicleID"));
                        // These commands name a vehicle by UserNick and GVIMEI and also read
                        // overspeed; all other commands use vehicleName and serialnumber. A record
                        // whose name field is empty is skipped by continue before it can be added.
                        if (command.equals("") || command.equals("Track") || command.equals("Edit") || command.equals("SpeedLimit") || command.equals("Trip") || command.equals("panic") || command.equals("viewTrip")) {
                            if (!obj.getString("UserNick").equals("")) {
                                vehicle.setVehiclename(obj.getString("UserNick"));
                                vehicle.setSerial_no(obj.getString("GVIMEI"));
                                vehicle.setOverspeed(obj.getString("overspeed"));
                            }
                            else
                                continue;
                        } else {
                            if (!obj.getString("vehicleName").equals("")) {
                                vehicle.setVehiclename(obj.getString("vehicleName"));
                                vehicle.setSerial_no(obj.getString("serialnumber"));
                            }
                            else
                                continue;
                        }
                        // getString throws JSONException when a key is missing. That ends the
                        // whole parse in the catch below, which shows noData.
                        vehicle.setPlateNumber(obj.getString("PlateNumber"));
                        if (command.equals("arm") || command.equals("disarm"))
                            vehicle.setArmDisarm(obj.getString("ArmDisarm"));
                        if (command.equals("Edit")) {
                            vehicle.setModel(obj.getString("ModelName"));
                            vehicle.setYear(obj.getString("ModelYear"));
                            vehicle.setMake(obj.getString("Make"));
                            vehicle.setColor(obj.getString("Color"));
                            vehicle.setVin(obj.getString("VIN"));
                            vehicle.setTimezone(obj.getString("Timezone")); //Timezone
                            vehicle.setStarterRelay(obj.getString("staterrelay")); //staterrelay
                            vehicle.setSVR(obj.getString("SVR"));     //SVR
                            vehicle.setInstallationType(obj.getString("InstallationType"));    //InstallationType
                            vehicle.setTypeId(obj.getString("TypeId"));    //TypeId
                            vehicle.setVibrationLevel(obj.getString("vibration"));    //vibration
                            vehicle.setAutoArm(obj.getString("autoarm"));    //AutoArm
                        }
                        if (command.equals("panic")){
                            vehicle.setIspanic(obj.getString("Ispanic"));
                        }
                        // In org.json, JSONObject.NULL.equals(null) is true, so this test catches
                        // a JSON null. The on list keeps a vehicle whose EnableStatus is null,
                        // empty or false; the off list keeps one only when it is true. Example:
                        // EnableStatus false goes to the on list and not the off list.
                        if (command.equals("StandardImmobilizerOn")) {
                            if (obj.get("EnableStatus").equals(null) || obj.getString("EnableStatus").equals("")) {
                                vehicleList.add(vehicle);
                            } else {
                                // getBoolean also accepts the strings true and false, and throws
                                // JSONException on any other value.
                                if (!obj.getBoolean("EnableStatus")) {
                                    vehicleList.add(vehicle);
                                }
                            }
                        } else if (command.equals("StandardImmobilizerOff")) {
                            if (!obj.get("EnableStatus").equals(null)) {
                                if (obj.getBoolean("EnableStatus")) {
                                    vehicleList.add(vehicle);
                                }
                            }
                        } else {
                            vehicleList.add(vehicle);
                        }
                    }
                    // The adapter is rebuilt on every load and receives the command too.
                    adapter = new VehicleListAdapter(VehicleListActivity.this, vehicleList, command);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The list can be empty even after a valid reply, when every record was
                    // skipped or filtered out.
                    if (vehicleList.size() == 0)
                        findViewById(R.id.noData).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.noData).setVisibility(View.VISIBLE);
                }
                pd.cancel();
            } catch (JSONException e) {
                findViewById(R.id.noData).setVisibility(View.VISIBLE);
                e.printStackTrace();
                pd.cancel();
            }
        }

        @Override
        protected void onCancelled() {
            // Closes the dialog for a cancelled load, where onPostExecute does not run.
            pd.cancel();
        }
    }
}
