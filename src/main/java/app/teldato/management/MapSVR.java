/*
 * Sends an svr activate or deactivate command for the static vehicleId, or only shows its latest
 * data, depending on the "command" intent extra. onCreate gathers the device id, the last known
 * location and the device model and starts either SendCommandTask or RequestTask. A deactivation
 * reply returns to MainActivity, while an activation reply starts RequestTask. RequestTask fetches
 * delimited text, and checkStatus fills DataViewFragment.vehicleList and sets up the two-tab
 * pager. TimerTask() can repeat RequestTask every 30 seconds, and onPause stops it.
 */
package app.teldato.management;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.teldato.management.Model.HistoryModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MapSVR extends FragmentActivity implements View.OnClickListener {
    ViewPager viewPager;
    MapViewFragment mapViewFragment;
    DataViewFragment dataViewFragment;
    FragmentManager fragmentManager;
    ArrayList<Fragment> fragmentArrayList;
    ArrayList<String> titleArrayList;
    int position = 0;
    ListView list;
    public static String vehicleId = "";
    Timer timer;
    TimerTask timertask;
    /**
     * In milliseconds: 1000 * 30 = 30000, so the first refresh and each later one come 30 seconds
     * apart.
     */
    int REFRESH_INTERVAL = 1000 * 30;
    int DELAY = 1000 * 30;
    private static final int GPS_ERROR_CODE = 9001;
    ProgressDialog pdlg;
    TabLayout tabLayout;
    String[] showMapType;
    String command = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        position = getIntent().getIntExtra("position", 0);
        titleArrayList = new ArrayList<>();
        fragmentArrayList = new ArrayList<>();
        titleArrayList.add("Map View");
        titleArrayList.add("Data View");
        DataViewFragment.vehicleList = new ArrayList<>();
        command = getIntent().getStringExtra("command");
        // For "deactivate" no layout or fragments are created, because that path only sends the
        // command and then leaves for MainActivity.
        if (!command.equals("deactivate")) {
            setContentView(R.layout.map_view);
            dataViewFragment = new DataViewFragment();
            mapViewFragment = new MapViewFragment();
            viewPager = findViewById(R.id.pagerMapView);
            tabLayout = findViewById(R.id.tab_layoutMapView);
            list = findViewById(R.id.listView1);
            showMapType = getResources().getStringArray(R.array.MapOrData);
        }
        // The device's ANDROID_ID is sent as unique_key with both commands.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        MyLocationListener gps = new MyLocationListener(MapSVR.this);
        // Without a location fix both coordinates stay 0.0 and are sent as
        // latitude=0.0&longitude=0.0.
        Location loc = gps.getLocation();
        Double latitude = 0.0, longitude = 0.0;
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
        // The model string is upper-cased when appended, so a device "Maker Phone1" on SDK 28 is
        // sent as "MAKER PHONE1, SDK 28".
        String deviceModel = Build.MANUFACTURER
                + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT;
        SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        String Username = sp.getString(Constants.USERNAME, "");
        String PartnerId = sp.getString(Constants.PARTNERID, "");
        // Any other command value sends nothing and shows only the empty layout.
        if (command.equals("view")) {
            new RequestTask().execute();
        } else if (command.equals("activate")) {
            // The activate and deactivate URLs differ only in the page name; both carry the same
            // vehicle, user, device and location fields.
            String url = Constants.BASEIP + "sendSVRActivatecommand.aspx?vehicleid=" + vehicleId + "&commandname=svr&partnerid=" + PartnerId + "&ID=" + Username + "&app=teldato&devicetype=androidsekurit&unique_key=" + android_id + "&model=" + deviceModel.toUpperCase() + "&latitude=" + latitude + "&longitude=" + longitude;
            new SendCommandTask().execute(url);
        } else if (command.equals("deactivate")) {
            String url = Constants.BASEIP + "sendSVRDeActivatecommand.aspx?vehicleid=" + vehicleId + "&commandname=svr&partnerid=" + PartnerId + "&ID=" + Username + "&app=teldato&devicetype=androidsekurit&unique_key=" + android_id + "&model=" + deviceModel.toUpperCase() + "&latitude=" + latitude + "&longitude=" + longitude;
            new SendCommandTask().execute(url);
        }
    }


    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Stops the repeating refresh while the activity is not in the foreground; the catch covers
     * the case where it was never started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            timer.cancel();
            timertask.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Cancels any earlier schedule, then starts RequestTask after DELAY and every REFRESH_INTERVAL
     * after that, posting each start to the calling thread through the Handler.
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


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the home view is handled: it opens MainActivity and closes this screen.
        if (id == R.id.home) {
            startActivity(new Intent(MapSVR.this, MainActivity.class));
            finish();
        }
    }

    public void checkStatus(String response) {
        String vehicleDetails[] = response.split("@@");
        for (int k = 0; k < vehicleDetails.length - 1; k++) {
            String details[] = vehicleDetails[k].split("\\|");
            HistoryModel model = new HistoryModel();
            model.setVehicleName(details[0]);
            model.setLatitude(details[1]);
            model.setLongitude(details[2]);
            model.setVehicledirection(details[3]);
            model.setIgnition(details[4]);
            model.setSpeed(details[5]);
            model.setImage(details[6]);
            model.setTime(details[8]);
            if (details.length > 9)
                model.setLocation(details[9]);
            else
                model.setLocation("-");
            DataViewFragment.vehicleList.add(model);
        }
        findViewById(R.id.no_data_found).setVisibility(View.GONE);
        // position must index a parsed record, or get throws; the outer catch in onPostExecute
        // then shows the error toast.
        MapViewFragment.vehicle = DataViewFragment.vehicleList.get(position);
        // The list created in onCreate is appended to, in the order matching the titles "Map View"
        // and "Data View".
        fragmentArrayList.add(mapViewFragment);
        fragmentArrayList.add(dataViewFragment);
        viewPager.setAdapter(new MyPagerAdapter(fragmentManager));
        tabLayout.setupWithViewPager(viewPager);
    }


    //*****************************Check Status****************************
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pdlg = new ProgressDialog(MapSVR.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The URL is built here from preferences rather than from the parameters, so execute()
            // with no arguments works.
            SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            String PartnerId = sp.getString(Constants.PARTNERID, "");
            String Username = sp.getString(Constants.USERNAME, "");
            String url = Constants.BASEIP + "gethistorydata.aspx?username=" + Username + "&partnerid=" + PartnerId + "&vehicleid=" + vehicleId + "&app=teldato";
            return HttpManager.getData(url);

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                pdlg.cancel();
                // The dialog closes first, so every branch below leaves it dismissed.
                if (response == "") {
                    Toast.makeText(getApplicationContext(), "Server not responding", Toast.LENGTH_SHORT).show();
                } else {
                    if (response.trim().equals("Data Not Found")) {
                        // The "Data Not Found" reply shows the same toast as an empty reply but
                        // also closes the activity.
                        Toast.makeText(getApplicationContext(), "Server not responding", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        checkStatus(response);
                    }
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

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
     * Performs the activate or deactivate GET passed in params[0] and acts on the reply text.
     */
    class SendCommandTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pdlg = new ProgressDialog(MapSVR.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Sending Command...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("Send Command URL", params[0]);
            return HttpManager.getData(params[0]);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pdlg.cancel();
                // A null or empty reply only closes the dialog, with no message.
                if (s != null && !s.equals("")) {
                    // Deactivation leaves for MainActivity, activation loads the vehicle data, and
                    // any other reply text is shown to the user as-is.
                    if (s.contains("svr Deactivated")) {
                        Toast.makeText(getApplicationContext(), "svr is Deactivated !", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MapSVR.this, MainActivity.class));
                        finish();
                    } else if (s.contains("svr Activated")) {
                        Toast.makeText(getApplicationContext(), "svr is Activated successfully!", Toast.LENGTH_SHORT).show();
                        new RequestTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), s.trim(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
