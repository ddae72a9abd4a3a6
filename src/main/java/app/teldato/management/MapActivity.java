/*
 * Loads a vehicle's history as JSON, turns each record into a HistoryModel in the shared static
 * DataViewFragment.vehicleList, and shows it in a two-tab pager (map and data). onCreate starts
 * the first RequestTask with a URL built from the stored username, the stored partner id and the
 * static vehicleId. The filter button opens ViewTripFilter, and onActivityResult reruns
 * RequestTask with the URL that screen returns. RequestTask hands a usable reply to ParseData,
 * which may geocode missing addresses and pass them to UpdateLocationTask. The progress dialog
 * pdlg opened in onPreExecute is closed by whichever step ends that chain.
 */
package app.teldato.management;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import app.teldato.management.Model.HistoryModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MapActivity extends FragmentActivity implements View.OnClickListener {
    ViewPager viewPager;
    MapViewFragment mapViewFragment;
    DataViewFragment dataViewFragment;
    FragmentManager fragmentManager;
    ArrayList<Fragment> fragmentArrayList;
    ArrayList<String> titleArrayList;
    /**
     * Index into vehicleList of the record given to MapViewFragment.vehicle; it comes from the
     * "position" intent extra and defaults to 0.
     */
    int position = 0;

    /**
     * Static, so it must already hold the vehicle when onCreate builds the request URL.
     */
    public static String vehicleId = "";
    Timer timer;
    TimerTask timertask;
    /**
     * Both values are in milliseconds: 1000 * 60 = 60000, one minute. TimerTask() uses them as the
     * first delay and the repeat period.
     */
    int REFRESH_INTERVAL = 1000 * 60;
    int DELAY = 1000 * 60;
    private static final int GPS_ERROR_CODE = 9001;
    ProgressDialog pdlg;
    TabLayout tabLayout;
    String[] showMapType;
    SharedPreferences sp;
    String PartnerId, Username;
    String dataViewUrl;
    String command = "";
    Spinner spinner;
    /**
     * Request code for the filter screen; onActivityResult only reacts when this code comes back.
     */
    int FILTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        PartnerId = sp.getString(Constants.PARTNERID, "");
        Username = sp.getString(Constants.USERNAME, "");
        dataViewFragment = new DataViewFragment();
        mapViewFragment = new MapViewFragment();
        viewPager = findViewById(R.id.pagerMapView);
        tabLayout = findViewById(R.id.tab_layoutMapView);
        fragmentManager = getSupportFragmentManager();
        position = getIntent().getIntExtra("position", 0);

        titleArrayList = new ArrayList<>();
        titleArrayList.add("Map View");
        titleArrayList.add("Data View");
        // A fresh list on each create; because it is static, both fragments read the same records
        // that ParseData adds.
        DataViewFragment.vehicleList = new ArrayList<>();
        command = getIntent().getStringExtra("command");
        showMapType = getResources().getStringArray(R.array.MapOrData);
        // Only Username is URI-encoded; the partner id and vehicleId are inserted exactly as
        // stored.
        String url = Constants.BASEIP + "gethistorydatajson.aspx?username=" + Uri.encode(Username) + "&partnerid=" + PartnerId + "&vehicleid=" + vehicleId + "&app=teldato";
        new RequestTask().execute(url);
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startActivityForResult(new Intent(MapActivity.this, ViewTripFilter.class).putExtra("command", "MapActivity"), FILTER);
            }
        });

    }


    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Replaces any running schedule and then repeats RequestTask, first after DELAY and then every
     * REFRESH_INTERVAL. The Timer runs on its own thread, so each tick posts through a Handler
     * bound to the thread that called this method, and the AsyncTask is started there.
     */
    public void TimerTask() {

        final Handler handler = new Handler();

        try {

            // On the first call timer is still null; the resulting exception is swallowed by the
            // empty catch.
            timer.cancel();

            timertask.cancel();

        } catch (Exception e) {

        }
        timer = new Timer();

        timertask = new TimerTask() {

            public void run() {

                handler.post(new Runnable() {

                    public void run() {

                        new RequestTask().execute();

                    }

                });

            }

        };

        timer.schedule(timertask, DELAY,REFRESH_INTERVAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled filter screen or any other request code leaves the current data as it is.
        if (resultCode == RESULT_OK && requestCode == FILTER) {
            String url = data.getStringExtra("URL");
            new RequestTask().execute(url);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
    }


    /**
     * Runs one GET for the URL in strings[0] and routes the text reply to the error toasts or to
     * ParseData.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pdlg = new ProgressDialog(MapActivity.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return HttpManager.getData(strings[0]);

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                // An empty reply counts as a server failure; the list is cleared so the fragments
                // have no stale rows.
                if (response == "") {
                    Toast.makeText(getApplicationContext(), "Server not responding", Toast.LENGTH_SHORT).show();
                    DataViewFragment.vehicleList.clear();
                    pdlg.cancel();
                } else {
                    // trim makes the marker match even with surrounding whitespace; the activity
                    // then closes instead of showing an empty pager.
                    if (response.trim().equals("Data Not Found")) {
                        pdlg.cancel();
                        DataViewFragment.vehicleList.clear();
                        Toast.makeText(getApplicationContext(), "Data Not Found", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        // Clearing first means a filtered reload replaces the records rather than
                        // appending to them.
                        DataViewFragment.vehicleList.clear();
                        ParseData(response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                pdlg.cancel();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Parses a JSON array of history records into HistoryModel objects and rebuilds the pager
     * around them. An empty array hides the tabs and shows no_data_found. When the result has
     * fewer than 50 rows, records with an empty "location" are reverse-geocoded on the device, and
     * those results are batched for UpdateLocationTask.
     */
    public void ParseData(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // Returns before the pager is built, so the tabs stay hidden and only the no-data view
            // shows.
            if (jsonArray.length() == 0) {
                pdlg.cancel();
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                return;
            } else {
                // jsonArray1 collects only the addresses resolved in this loop; jsonObj wraps them
                // for the upload.
                JSONObject jsonObj = new JSONObject();
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HistoryModel model = new HistoryModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    model.setId(jsonObject.getString("Id"));
                    model.setVehicleName(jsonObject.getString("vehiclename"));
                    model.setLatitude(jsonObject.getString("Latitude"));
                    model.setLongitude(jsonObject.getString("Longitude"));
                    model.setVehicledirection(jsonObject.getString("VehicleDirection"));
                    model.setIgnition(jsonObject.getString("Ignition"));
                    model.setSpeed(jsonObject.getString("GroundSpeed"));
                    model.setImage(jsonObject.getString("imageUrl"));
                    model.setTime(jsonObject.getString("LocalTime"));
                    // For small result sets, resolve missing addresses locally and collect them to send back
                    if (jsonObject.getString("location").equals("") && jsonArray.length() < 50) {
                        try {
                            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                            List<Address> list = geocoder.getFromLocation(
                                    Double.parseDouble(jsonObject.getString("Latitude")),
                                    Double.parseDouble(jsonObject.getString("Longitude")), 1);
                            // When the Geocoder finds nothing, the list is empty and get(0) throws
                            // IndexOutOfBoundsException; the catch below then leaves the location
                            // empty.
                            Address myAddress = list.get(0);
                            String address = myAddress.getAddressLine(0);
                            model.setLocation(address);
                            JSONObject jsonObject1 = new JSONObject();
                            // Each entry has the form {"id":"17","location":"<address
                            // line>","partnerid":"<id>"}; the "" + prefix stores every value as a
                            // string.
                            jsonObject1.put("id", "" + jsonObject.getString("Id"));
                            jsonObject1.put("location", "" + address);
                            jsonObject1.put("partnerid", "" + PartnerId);
                            jsonArray1.put(jsonObject1);
                        } catch (IOException | IndexOutOfBoundsException e) {
                            // No address (or no Geocoder service): the row shows the coordinates
                            e.printStackTrace();
                            model.setLocation("");
                        }
                    } else {
                        model.setLocation(jsonObject.getString("location"));
                    }
                    DataViewFragment.vehicleList.add(model);
                }
                // When addresses were resolved, UpdateLocationTask.onPostExecute closes the
                // dialog; otherwise it is closed here.
                if (jsonArray1.length() > 0) {
                    jsonObj.put("locations", jsonArray1);
                    Log.d("location", jsonObj.toString());
                    new UpdateLocationTask().execute(jsonObj.toString());
                } else
                    pdlg.cancel();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            pdlg.cancel();
        }
        // The pager is rebuilt on every parse with a new fragment list, and position must index an
        // existing record: position 2 needs at least three records.
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.no_data_found).setVisibility(View.GONE);
        MapViewFragment.vehicle = DataViewFragment.vehicleList.get(position);
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(mapViewFragment);
        fragmentArrayList.add(dataViewFragment);
        viewPager.setAdapter(new MyPagerAdapter(fragmentManager));
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Serves pages from fragmentArrayList and titles from titleArrayList by the same index, so tab
     * 0, "Map View", shows mapViewFragment.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArrayList.get(position);
        }
    }


    /**
     * Sends the batched address JSON to the SOAP operation UpdateHistorylocation as the single
     * property locationjson. Any exception is swallowed, so the result is null on failure, and the
     * dialog is still closed afterwards.
     */
    class UpdateLocationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "UpdateHistorylocation";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String response = null;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                request.addProperty("locationjson", strings[0]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // Lets ksoap2 encode the request in the form expected by .NET services.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("http://apps.tracking.example/SampleService.asmx", Constants.TIMEOUT);
                // this is the actual part that will call the webservice
                androidHttpTransport.call(SOAP_ACTION, envelope);

                response = envelope.getResponse().toString();

            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only logs the reply, for example ">>null" after a failed call; nothing in the UI
            // depends on it.
            Log.d("result", ">>" + s);
            pdlg.cancel();
            super.onPostExecute(s);
        }
    }
}
