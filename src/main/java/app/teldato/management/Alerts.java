/*
 * Fetches the alert list for the stored user when the screen is created, and again with whatever
 * URL the Filters screen returns. Each reply is parsed into the static list that the three tab
 * fragments copy from when they build their views. The first successful parse also fills
 * Filters.VehicleNicknameSpinner with distinct vehicle nicknames. Every successful parse zeroes
 * the stored unread count and clears the launcher badge through ShortcutBadger. It then attaches a
 * new pager adapter so the tabs show the new data.
 */
package app.teldato.management;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import app.teldato.management.Model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alerts extends AppCompatActivity {

    /**
     * These lists are static so the tab fragments can read them directly; after each parse,
     * filterList holds a copy of list.
     */
    static ArrayList<NotificationModel> list=new ArrayList<>();
    static ArrayList<NotificationModel> filterList=new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressDialog pdlg;
    /**
     * The request code used to recognise the reply from the Filters screen.
     */
    int FILTER=1;
    /**
     * This stays 0 until the first parse completes, so only the unfiltered first load builds the
     * nickname choices and later filtered results don't shrink them.
     */
    int SpinnerFlag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerts);

        Toolbar toolbar=findViewById(R.id.toolbar);

        tabLayout=findViewById(R.id.tab_layout);
        viewPager=findViewById(R.id.pager);

        SharedPreferences pref=getSharedPreferences(Constants.PREF,MODE_PRIVATE);
        String partnerid=pref.getString(Constants.PARTNERID,"");
        String username=pref.getString(Constants.USERNAME,"");
        String url=Constants.BASEIP+"alertlist.aspx?username="+username+"&partnerid="+partnerid+"&app=teldato";
        new RequestTask().execute(url);

        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 startActivityForResult(new Intent(getApplicationContext(),Filters.class),FILTER);
            }
        });


        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to the FILTER request is handled, and its intent must carry a
        // "URL" extra.
        if ((resultCode==RESULT_OK) && (requestCode==FILTER)){

            String url=data.getStringExtra("URL");
            new RequestTask().execute(url);


        }
    }

    class RequestTask extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute() {
            pdlg=new ProgressDialog(Alerts.this);
            pdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdlg.setMessage("Loading...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only spaces are escaped, so "a b" becomes "a%20b"; any other character is sent as it
            // is.
            String link=params[0].replaceAll(" ","%20");
            return HttpManager.getData(link);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pdlg.cancel();

                // An empty string is treated as no response from the server.
                if ("".equals(s))
                    Toast.makeText(getApplicationContext(),"Server not responding",Toast.LENGTH_SHORT).show();
                else
                {
                    ParseData(s);
                }

            }catch (Exception e)
            {
                // ParseData handles JSONException itself, so this catch sees other failures,
                // including any thrown while cancelling the dialog.
                Toast.makeText(getApplicationContext(),"Something went wrong!",Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void ParseData(String data)
    {
        try {
            JSONArray jarray=new JSONArray(data);

            // Both lists are cleared before parsing, so a JSONException partway through leaves
            // list with only the entries read so far and no new adapter.
            list.clear();
            filterList.clear();
            if (SpinnerFlag==0)
               Filters.VehicleNicknameSpinner.clear();

            SimpleDateFormat format=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

            for (int i=0;i<jarray.length();i++)
            {
                JSONObject jobj=jarray.getJSONObject(i);

                // entries without a vehicle are kept only for notifications
                if (jobj.getString("VehicleNickname").equals(""))
                {
                    // An entry with an empty nickname is kept only when its type is
                    // "notifications".
                    if (!jobj.getString("type").equals("notifications"))
                        continue;
                }
                    
                NotificationModel model=new NotificationModel();
                model.setVehicleNickname(jobj.getString("VehicleNickname"));
                model.setVehicleRegistration(jobj.getString("VehicleRegistration"));
                model.setAlertreason(jobj.getString("Alertreason"));
                model.setSpeed(jobj.getString("Speed"));
                model.setTime(jobj.getString("Time"));
                model.setImageURL(jobj.getString("imageurl"));
                model.setLatitude(jobj.getString("latitude"));
                model.setLongitude(jobj.getString("longitude"));
                model.setType(jobj.getString("type"));

                // "Msg" is optional, while every other key above is required and throws if it is
                // missing.
                if (jobj.has("Msg"))
                    model.setMessage(jobj.getString("Msg"));

                list.add(model);


                // The contains check keeps nicknames distinct. A notification with an empty
                // nickname adds an empty choice.
                if (SpinnerFlag==0)
                if (!Filters.VehicleNicknameSpinner.contains(jobj.getString("VehicleNickname"))) //add if not previously added
                    Filters.VehicleNicknameSpinner.add(jobj.getString("VehicleNickname"));
            }

            // The unread count is committed synchronously before the badge is cleared, so the
            // stored count and the badge agree.
            SharedPreferences pref=getSharedPreferences(Constants.PREF,MODE_PRIVATE);
            SharedPreferences.Editor editor=pref.edit();
            editor.putInt(Constants.UNREAD_COUNT,0);
            editor.commit();
            ShortcutBadger.removeCount(getApplicationContext());

            // The adapter is attached only after list is filled, because each tab fragment copies
            // from list when it creates its view.
            viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);

            // This is set only after a parse reaches this point, so a failed first parse lets the
            // next one rebuild the nickname choices.
            SpinnerFlag=1;

            //keep a copy of the full list
            filterList.addAll(list);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something went wrong!",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps pager positions 0, 1 and 2 to the alert, alarm and notification fragments. Each page
     * gets a "Type" argument, but AlertsFragment and AlarmFragment filter by their own fixed type
     * strings.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {


        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This default is returned only for a position outside 0 to 2.
            Fragment fragment=new AlertsFragment();

            switch (position)
            {
                case 0:
                    Bundle bundle=new Bundle();
                    bundle.putString("Type","alerts");
                    fragment=new AlertsFragment();
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    Bundle bundle1=new Bundle();
                    bundle1.putString("Type","alarm");
                    fragment=new AlarmFragment();
                    fragment.setArguments(bundle1);
                    break;

                case 2:
                    Bundle bundle2=new Bundle();
                    bundle2.putString("Type","notifications");
                    fragment=new NotificationFragment();
                    fragment.setArguments(bundle2);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This must match the cases in getItem and getPageTitle, or extra pages fall back to
            // the defaults.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title="Alert";
            switch (position)
            {
                case 0:
                    title="Alert";
                    break;
                case 1:
                    title="Alarm";
                    break;
                case 2:
                    title="Notification";
                    break;
            }
            return title;
        }
    }
}
