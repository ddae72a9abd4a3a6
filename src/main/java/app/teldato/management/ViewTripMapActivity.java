/*
 * Fetches a vehicle's trip history from the URL passed in the intent and shows it in two tabs, a
 * map and a data list. onCreate resets the static vehicleList of both fragments and starts a
 * RequestTask. The task's onPostExecute handles empty, Data Not Found and failing replies and
 * passes JSON on to ParseData. ParseData fills both lists with the same HistoryModel objects and
 * hands the record at the intent's position to the map fragment. Only then does it attach the
 * pager adapter, so the tabs appear once their data is in place. The progress dialog pdlg is
 * created by each RequestTask and cancelled by the reply handling.
 */
package app.teldato.management;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ViewTripMapActivity extends FragmentActivity {
    private static final int GPS_ERROR_CODE = 9001;
    ProgressDialog pdlg;
    String PartnerId;
    String Username;
    SharedPreferences sp;
    String dataViewUrl;
    Spinner spinner;
    String[] showMapType;
    public static String vehicleId = "";
    Timer timer;
    TimerTask timertask;
    /**
     * Index into the parsed list of the record the map fragment starts on; it comes from the
     * intent's position extra and is 0 if that extra is absent.
     */
    int position = 0;
    /**
     * Both values are in milliseconds: the refresh started by TimerTask first runs after 60
     * seconds and then every 60 seconds.
     */
    int REFRESH_INTERVAL = 60000;
    int DELAY = 60000;
    String command = "";

    TabLayout tabLayout;
    ViewPager viewPager;
    DataTripViewFragment dataViewFragment;
    TripViewMapFragment mapViewFragment;
    FragmentManager fragmentManager;
    /**
     * Pages and tab titles are matched by index: page 0 is the map and page 1 is the data view.
     */
    ArrayList<Fragment> fragmentArrayList;
    ArrayList<String> titleArrayList;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tripview_map);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        PartnerId = sp.getString(Constants.PARTNERID, "");
        Username = sp.getString(Constants.USERNAME, "");
        dataViewFragment = new DataTripViewFragment();
        mapViewFragment = new TripViewMapFragment();

        viewPager = findViewById(R.id.pagerMapView);

        tabLayout = findViewById(R.id.tab_layoutMapView);
        fragmentManager = getSupportFragmentManager();
        position = getIntent().getIntExtra("position", 0);
        titleArrayList = new ArrayList<>();
        fragmentArrayList = new ArrayList<>();
        titleArrayList.add("Map View");
        titleArrayList.add("Data View");

        // Fresh lists on each creation, so records from an earlier trip do not carry over into the
        // static lists the fragments share.
        DataTripViewFragment.vehicleList = new ArrayList<>();
        TripViewMapFragment.vehicleList = new ArrayList<>();
        showMapType = getResources().getStringArray(R.array.MapOrData);
        // The URL built by the filter screen, fetched once here.
        String URL = getIntent().getStringExtra("URL");
        new RequestTask().execute(URL);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Cancels any running schedule first; the catch absorbs the first call, when timer is still
     * null. The timer thread only posts to the Handler created on the calling thread, so each
     * RequestTask is started on that thread rather than on the timer thread.
     */
    public void TimerTask() {
        final Handler handler = new Handler();
        try {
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
        timer.schedule(timertask, DELAY, REFRESH_INTERVAL);
    }

    public void ParseData(String result) {
        try {
            // The reply must be a JSON array. Anything else throws a JSONException, which is
            // logged and dismisses the dialog, after which the method still carries on to the tab
            // setup below.
            JSONArray jsonArray = new JSONArray(result);

            // An empty array hides the tabs and pager, shows the no-data view, and returns before
            // any fragment is attached.
            if (jsonArray.length() == 0) {
                pdlg.cancel();
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                return;
            }
            final JSONObject location = new JSONObject();
            final JSONArray locationsArray = new JSONArray();
            // Every element must carry all ten keys read below. A missing key throws and ends the
            // loop, leaving the rows read so far in the lists.
            for (int i = 0; i < jsonArray.length(); i++) {
                HistoryModel model = new HistoryModel();
                JSONObject object = jsonArray.getJSONObject(i);
                model.setId(object.getString("Id"));
                model.setVehicleName(object.getString("vehiclename"));
                model.setLatitude(object.getString("Latitude"));
                model.setLongitude(object.getString("Longitude"));
                model.setVehicledirection(object.getString("VehicleDirection"));
                model.setIgnition(object.getString("Ignition"));
                model.setSpeed(object.getString("GroundSpeed"));
                model.setImage(object.getString("imageUrl"));
                model.setTime(object.getString("LocalTime"));
                model.setLocation(object.getString("location"));
                // The same model object goes into both lists, so a change made through one
                // fragment's list is seen by the other.
                DataTripViewFragment.vehicleList.add(model);
                TripViewMapFragment.vehicleList.add(model);
            }
            if (locationsArray.length() > 0) {
                location.put("locations", locationsArray);
                Log.d("location", location.toString());

            } else {
                pdlg.cancel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pdlg.cancel();
        }


        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.no_data_found).setVisibility(View.GONE);

        // If position is past the end of the list, get throws, and onPostExecute's catch dismisses
        // the dialog and shows the generic error toast.
        TripViewMapFragment.vehicle = DataTripViewFragment.vehicleList.get(position);
        // Added in the same order as the titles. The adapter is set last, so vehicle is already
        // assigned when the pager first creates the map fragment.
        fragmentArrayList.add(mapViewFragment);
        fragmentArrayList.add(dataViewFragment);
        viewPager.setAdapter(new MyPagerAdapter(fragmentManager));
        tabLayout.setupWithViewPager(viewPager);
    }

    class RequestTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the main thread before the fetch and replaces pdlg with a new spinner dialog.
         */
        protected void onPreExecute() {
            pdlg = new ProgressDialog(ViewTripMapActivity.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used as the address.
            return HttpManager.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty reply shows a toast and keeps this screen open. The exact text Data Not
                // Found, ignoring surrounding spaces, shows a toast and closes the screen. Any
                // other reply is parsed. A null reply fails at trim and, like any exception from
                // ParseData, ends in the generic toast.
                if ("".equals(result)) {
                    Toast.makeText(getApplicationContext(), "Server not responding", Toast.LENGTH_SHORT).show();
                    pdlg.cancel();
                } else if (result.trim().equals("Data Not Found")) {
                    pdlg.cancel();
                    Toast.makeText(getApplicationContext(), "Data Not Found", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    ParseData(result);
                }
            } catch (Exception e) {
                pdlg.cancel();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a location JSON string to the UpdateHistorylocation SOAP 1.1 operation and logs the
     * reply.
     */
    class UpdateLocationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            final String SOAP_ACTION = "http://tempuri.org/" + "UpdateHistorylocation";
            String response = null;
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", "UpdateHistorylocation");
                request.addProperty("locationjson", params[0]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 write the request in the form an ASP.NET web service
                // expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE("http://apps.tracking.example/SampleService.asmx", Constants.TIMEOUT);
                transportSE.call(SOAP_ACTION, envelope);
                response = envelope.getResponse().toString();
            } catch (Exception e) {
            }
            // Any failure, including a timeout under Constants.TIMEOUT, is swallowed and leaves
            // response null, which onPostExecute logs as >>null.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", ">>" + result);
            // Only dismisses pdlg, so a RequestTask must have created it first.
            pdlg.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Serves pages and titles straight from the two lists, so both lists need the same length and
     * order.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentArrayList.get(pos);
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
}
