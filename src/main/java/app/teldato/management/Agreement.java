/*
 * Shows an agreement screen where a checkbox gates the accept button, and accepting runs a
 * background task that reports acceptance to the server. The task reads the stored username and
 * partner id and adds the device's Android ID and the current time. The screen closes only when
 * the server's reply is non-empty. Cancel and back set RESULT_OK and finish without any request,
 * while the accept path finishes without setting a result.
 */
package app.teldato.management;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Agreement extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        ((CheckBox)findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state drives both the enabled flag and the opacity, 1.0 when usable
                // and 0.6 when not, so the button only looks pressable when it can be pressed.
                if (isChecked)
                {
                    findViewById(R.id.accept).setEnabled(true);
                    findViewById(R.id.accept).setAlpha(1.0f);
                }
                else
                {
                    findViewById(R.id.accept).setEnabled(false);
                    findViewById(R.id.accept).setAlpha(0.6f);
                }
            }
        });

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task object is made on every click because an AsyncTask instance can be
                // executed only once.
                new UpdateAgreementTask().execute();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is attached before the activity
        // finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();

    }

    /**
     * The params are never read; everything the request needs comes from preferences and the
     * device.
     */
    public class UpdateAgreementTask extends AsyncTask<String,Void,String>{

        ProgressDialog pdlg;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg=new ProgressDialog(Agreement.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences pref=getSharedPreferences(Constants.PREF,MODE_PRIVATE);
            String partnerid=pref.getString(Constants.PARTNERID,"");
            String username=pref.getString(Constants.USERNAME,"");

            // The accept time has minute precision and uses the device's default time zone, from
            // the "yyyy-MM-dd HH:mm" pattern.
            String link="http://apps.fleettrack.example/UpdateMEULAstatus.aspx?username="+username+"&partnerid="+partnerid+"&MEULAfrom=android&MEULAdeviceid="
                    +Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"&MEULAAcceptTime="+
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

            Log.d("URL",""+link);
            return HttpManager.getData(link);
        }

        @Override
        protected void onPostExecute(String s) {
            // Any non-empty reply counts as success whatever its content, and only an empty string
            // keeps the screen open with a toast.
            pdlg.cancel();
            if (!s.equals(""))
            {
                finish();
            }
            else
                Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();


        }
    }
}
