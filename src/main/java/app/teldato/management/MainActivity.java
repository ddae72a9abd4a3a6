/*
 * Drives the home menu shown after login. It reads the stored user name, partner id and OBD count
 * once in onCreate and builds server request paths from them in the click handlers. When the
 * device is online it starts a version check, a permission fetch and, if the user has not already
 * agreed, an agreement check. GetPermission writes the static Permission string and reveals the
 * tiles that string allows, and the enable, disable and locate handlers read that same string at
 * click time. Logging out goes through UpdateToken, which resets stored login and vehicle data
 * before returning to LoginActivity.
 */
package app.teldato.management;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zenvevik.bt.Home;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set only in onCreate. The anonymous click handlers read them when clicked, so every request
     * path uses the values loaded at creation.
     */
    String UserName = "", PartnerID = "",obdcount;
    SharedPreferences sp;
    /**
     * Request code passed to startActivityForResult when opening Agreement. onActivityResult
     * matches it to decide whether to close this screen.
     */
    int AGREEMENT_CANCELLED = 1;
    /**
     * Static, so it is shared by all instances and keeps its last value until GetPermission
     * overwrites it. Until the first fetch succeeds it is empty, and the gated handlers then show
     * a permission dialog. Codes are tested with contains, so any substring match counts.
     */
    public static String Permission = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        UserName = sp.getString(Constants.USERNAME, "");
        PartnerID = sp.getString(Constants.PARTNERID, "");
        obdcount = sp.getString(Constants.OBDCOUNT, "");
        // A missing preference gives "", which is not "0", so an absent count also takes the OBD
        // layout branch.
        if(!obdcount.equals("0"))
        {
            findViewById(R.id.obd).setVisibility(View.VISIBLE);
            findViewById(R.id.notification).setVisibility(View.GONE);
            findViewById(R.id.llNotification).setVisibility(View.VISIBLE);
            findViewById(R.id.noti_obd_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.locate_obd_divider).setVisibility(View.GONE);
        }
        // When offline none of the three tasks run, so Permission keeps its previous value and the
        // agreement is not checked during this creation.
        if(new CheckOnlineStatus(this).isOnLine())
        {
            new UpdateAppTask().execute();
            new GetPermission().execute();
            // The agreement request is made only while this flag is false. This class never sets
            // the flag itself.
            boolean agreed = sp.getBoolean(Constants.AGREEMENT_STATUS, false);
            if (!agreed)
                new CheckAgreement().execute();
        }
        else
            Toast.makeText(getApplicationContext(),"Please check your internet connection",Toast.LENGTH_SHORT).show();
        findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new UpdateToken().execute();
            }
        });
        findViewById(R.id.llNotification).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getApplicationContext(), Alerts.class));
            }
        });
        findViewById(R.id.notification).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getApplicationContext(), Alerts.class));
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
            }
        });

        findViewById(R.id.lltrip_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The "command" extra tells VehicleListActivity what to do with the chosen
                // vehicle, and "url" is the path it loads the vehicle list from.
                startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command","viewTrip").putExtra("url", "getvehiclebyusernamejson.aspx?username=" + UserName + "&partnerid=" + PartnerID+"&app=teldato"));
            }
        });
        findViewById(R.id.enable).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Code "20", or the literal "all", grants immobilizer control. This check repeats
                // the one GetPermission uses to show the enable/disable row.
                if (Permission.contains("20") || Permission.trim().equals("all"))
                {
                    startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "StandardImmobilizerOn").putExtra("url", "getvehiclebyusernameforstaterjson.aspx?username=" + UserName + "&partnerid=" + PartnerID+ "&app=teldato"));
                }
                else
                {
                    // Partner "104" gets the Spanish message, shown here through the dialog
                    // variant that offers email.
                    if (PartnerID.equals("104"))
                        Message.PermissionDialogWithEmail(MainActivity.this,getString(R.string.not_available_msg_enable_disable_spanish));
                    else
                        Message.PermissionDialog(MainActivity.this,getString(R.string.not_available_msg_enable_disable));
                }
            }
        });
        findViewById(R.id.disable).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Permission.contains("20") || Permission.trim().equals("all"))
                {
                    startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "StandardImmobilizerOff").putExtra("url", "getvehiclebyusernameforstaterjson.aspx?username=" + UserName + "&partnerid=" + PartnerID+ "&app=teldato"));
                }
                else
                {
                    // For the same partner, this handler uses the plain PermissionDialog with the
                    // Spanish text.
                    if (PartnerID.equals("104"))
                        Message.PermissionDialog(MainActivity.this,getString(R.string.not_available_msg_enable_disable_spanish));
                    else
                        Message.PermissionDialog(MainActivity.this,getString(R.string.not_available_msg_enable_disable));
                }
            }
        });
        findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stays at 0,0 when MyLocationListener returns no fix, so the map then starts from
                // coordinates 0,0.
                float lati = 0, lon = 0;
                MyLocationListener locationListener = new MyLocationListener(MainActivity.this);
                Location location = locationListener.getLocation();

                if (location != null)
                {
                    lati = (float) location.getLatitude();
                    lon = (float)  location.getLongitude();
                }
                // Locale.ENGLISH forces a dot decimal separator. Under a comma locale, 12.5 would
                // print as "12,500000" and merge with the comma between the two coordinates.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&saddr=%f,%f (%s)", lati, lon, "Your location");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Targets the maps app directly. If that activity is missing, the catch retries
                // with any handler for the same URI, and only then shows a toast.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    try
                    {
                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(unrestrictedIntent);
                    }
                    catch (ActivityNotFoundException innerEx)
                    {
                        Toast.makeText(MainActivity.this, "Please install a maps application", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        findViewById(R.id.arm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "arm").putExtra("url", "getarmdisarmvehicle.aspx?type=disarm&username=" + UserName + "&partnerid=" + PartnerID+ "&app=teldato"));
            }
        });
        findViewById(R.id.disarm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "disarm").putExtra("url", "getarmdisarmvehicle.aspx?type=arm&username=" + UserName + "&partnerid=" + PartnerID + "&app=teldato"));
            }
        });
        findViewById(R.id.viewHistory).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty command opens the vehicle list for plain history viewing.
                startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "").putExtra("url", "getvehiclebyusernamejson.aspx?username=" + UserName + "&partnerid=" + PartnerID + "&app=teldato"));
            }
        });
        findViewById(R.id.locate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Code "11", or "all", grants the locate feature, matching the check in
                // GetPermission that makes the tile visible.
                if (Permission.contains("11") || Permission.trim().equals("all"))
                {
                    startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "Track").putExtra("url", "getvehicleforlocatejson.aspx?username=" + UserName + "&partnerid=" + PartnerID + "&app=teldato"));
                }
                else
                {
                    if (PartnerID.equals("104"))
                        Message.PermissionDialog(MainActivity.this,getString(R.string.not_available_msg_locate_spanish));
                    else
                        Message.PermissionDialog(MainActivity.this,getString(R.string.not_available_msg_locate));
                }
            }
        });
        findViewById(R.id.obd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the Home screen from app.zenvevik.bt for OBD devices.
                startActivity(new Intent(getApplicationContext(),Home.class));
            }
        });
    }
    /**
     * Fetches the published version as a JSON array and compares its "Androidversion" with the
     * installed versionName by plain string equality. Any difference, older or newer, counts as an
     * available update.
     */
    class UpdateAppTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            return HttpManager.getData("http://apps.fleetapi.example/getappversion.aspx?appname=ZenveVik");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Expects an array whose first element holds "Androidversion" and "androidflag". A
                // missing key or bad JSON lands in the JSONException catch, and no dialog is
                // shown.
                JSONObject object = new JSONArray(result).getJSONObject(0);
                String appversion = object.getString("Androidversion");
                // "1" forces the update; "0" lets the user postpone it until the next day
                final String flag = object.getString("androidflag");
                try
                {
                    String version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    if (!appversion.equals(version))
                    {
                        SharedPreferences prefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                        // Defaults to "0", which never equals a yyyy-MM-dd string, so a user who
                        // has never postponed is prompted.
                        String lastdate = prefs.getString("date", "0");
                        AlertDialog.Builder updateDialog = new AlertDialog.Builder(MainActivity.this);
                        updateDialog.setTitle("Update");
                        // Not cancelable, so the user must choose Update or Cancel. With a forced
                        // update, both choices end in finish().
                        updateDialog.setCancelable(false);
                        updateDialog.setMessage("New Update is available on Play Store");
                        updateDialog.setPositiveButton("Update", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                final String appPackageName = getPackageName();
                                try
                                {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                }
                                catch (android.content.ActivityNotFoundException anfe)
                                {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                // Closes this screen after sending the user to the store page. The
                                // web URL is the fallback when no market handler exists.
                                finish();
                            }
                        });
                        updateDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only with flag "0" does Cancel store today's date to postpone
                                // the prompt. Any other flag closes the activity instead.
                                if (flag.equals("0"))
                                {
                                    String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF, MODE_PRIVATE).edit();
                                    editor.putString("date", date);
                                    editor.commit();
                                }
                                else
                                {
                                    finish();
                                }
                            }
                        });
                        // Flag "1" shows the dialog on every launch. Flag "0" shows it only if the
                        // stored postponement date differs from today, so after a Cancel on a
                        // given day it stays hidden until the date string changes. Other flag
                        // values never show it.
                        if (flag.equals("1"))
                        {
                            updateDialog.show();
                        }
                        else
                        {
                            String todaydate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                            if (!lastdate.equals(todaydate))
                            {
                                if (flag.equals("0"))
                                {
                                    updateDialog.show();
                                }
                            }
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets an icon and its label, given by view ids, to full opacity.
     */
    private void EnableByPermission(int imageView, int textView)
    {
        ImageView view = findViewById(imageView);
        view.setAlpha(1f);
        TextView view1 = findViewById(textView);
        view1.setAlpha(1f);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Agreement returning RESULT_OK closes this screen. Any other result leaves it open.
        if (requestCode == AGREEMENT_CANCELLED)
        {
            if (resultCode == RESULT_OK)
            {
               finish();
            }
        }
    }
    /**
     * Shows a blocking progress dialog while it asks the server for the user's agreement status.
     * It opens Agreement when the status is unset or zero.
     */
    class CheckAgreement extends AsyncTask<String, String, String>
    {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute()
        {
            pdlg = new ProgressDialog(MainActivity.this);
            pdlg.setMessage("please wait...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String url = "http://apps.fleetapi.example/checkuseraggrementstatus.aspx?username=" + UserName + "&partnerid=" + PartnerID;
            return HttpManager.getData(url);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pdlg.dismiss();
            Log.d("result", "" + result);
            // A null or empty response dismisses the progress dialog and opens nothing, so the
            // user is not asked to agree this time.
            if (result != null && !result.equals(""))
            {
                try
                {
                    JSONObject object = new JSONArray(result).getJSONObject(0);
                    // getString is tested first because a JSON null reads as the string "null"
                    // there, while getInt on it would throw. A missing "MEULA" key throws and is
                    // caught below.
                    if (object.getString("MEULA").equals("null") || object.getInt("MEULA") == 0)
                    {
                        startActivityForResult(new Intent(getApplicationContext(), Agreement.class), AGREEMENT_CANCELLED);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed() finishes this activity. The home intent that follows then puts the
        // launcher in front instead of showing any activity beneath this one.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Reloads the user name and partner id from preferences on the worker thread. It then turns
     * the returned permission string into tile visibility on the UI thread.
     */
    class GetPermission extends AsyncTask<String, String, String>
    {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute()
        {
            pdlg = new ProgressDialog(MainActivity.this);
            pdlg.setMessage("please wait...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            String url = Constants.BASEIP + "getpermissionbyusername.aspx?username=" + sp.getString(Constants.USERNAME, "") + "&partnerid=" + sp.getString(Constants.PARTNERID, "")+"&app=teldato";
            return HttpManager.getData(url);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pdlg.dismiss();
            Log.d("result", "" + result);
            // Only a non-null response replaces Permission, so a failed request keeps the previous
            // value, while an empty response clears it.
            if (result != null)
                Permission = result.trim();
            if (result != null && !result.equals(""))
            {
                // Each code only reveals views here: "20" for the enable/disable row, "24" for
                // arm/disarm, "11" for locate. Nothing is hidden again when a code is absent.
                if (result.contains("20") || result.trim().equals("all"))
                {
                    findViewById(R.id.rowEnabelDisAbel).setVisibility(View.VISIBLE);
                    findViewById(R.id.llEnabelDisAbelTop).setVisibility(View.VISIBLE);
                }
                if (result.contains("24")|| result.trim().equals("all"))
                {
                    findViewById(R.id.rowArmDisAram).setVisibility(View.VISIBLE);
                    findViewById(R.id.armDisArmTop).setVisibility(View.VISIBLE);
                }
                if (result.contains("11")|| result.trim().equals("all"))
                {
                    findViewById(R.id.locate).setVisibility(View.VISIBLE);
                    // With no OBD devices, the notification tile sits beside locate. Otherwise
                    // locate shares the row with the OBD tile, so the notification tile and its
                    // divider are hidden and the locate divider is shown.
                    if(obdcount.equals("0"))
                    {
                        findViewById(R.id.llNotification).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.llNotification).setVisibility(View.GONE);
                        findViewById(R.id.noti_obd_divider).setVisibility(View.GONE);
                        findViewById(R.id.locate_obd_divider).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Without locate permission and with no OBD devices, the whole locate/OBD row
                    // is removed and the standalone notification tile is shown instead.
                    if(obdcount.equals("0"))
                    {
                        findViewById(R.id.row_locate_obd).setVisibility(View.GONE);
                        findViewById(R.id.notification).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Logout: sends the stored push token with status flag 0 to the server. Only a reply of
     * exactly "ok" after trimming clears the local session.
     */
    class UpdateToken extends AsyncTask<String, String, String>
    {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute()
        {
            pdlg = new ProgressDialog(MainActivity.this);
            pdlg.setMessage("please wait...");
            pdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Reads sp on the worker thread. sp was assigned in onCreate, so this task must not
            // run before that.
            String url =Constants.BASEIP+"UpdateIPhoneToken.aspx?username=" + sp.getString(Constants.USERNAME, "") + "&token=" + sp.getString(Constants.GCM_TOKEN, "") + "&partnerid=" + sp.getString(Constants.PARTNERID, "") + "&stausflag=0"+"&apptype=androidsekuritnonobd";
            return HttpManager.getData(url);
        }
        /**
         * Suppresses lint's check of the combined intent flag constants used below.
         */
        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pdlg.dismiss();
            if (result.trim().equals("ok"))
            {
                SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF, MODE_PRIVATE).edit();
                // Clears the stored auto-login flag and writes it with commit() before the login
                // screen starts.
                editor.putBoolean(Constants.AUTOLOGIN, false);
                editor.commit();
                SharedPreferences preferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor1 = preferences.edit();
                // Blanks the stored vehicle selection so the next login does not inherit the
                // previous user's vehicle.
                editor1.putString("vehicle_id", "");
                editor1.putString("serial_no", "");
                editor1.putString("make", "");
                editor1.putString("vehicle_name", "");
                editor1.putString("plate_no", "");
                editor1.commit();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TASK with NEW_TASK removes this and every other activity in the task, so
                // Back from the login screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            else
            {
                // Any reply other than "ok" leaves the user logged in and on this screen.
                Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
