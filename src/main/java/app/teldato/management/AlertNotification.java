/*
 * Shows one alert passed as a JSON string in the "msg" intent extra and fills the text views from
 * its fields. It shows the speed in two units. One button closes the screen, and the other
 * forwards every field to SimpleMap and then closes this screen.
 */
package app.teldato.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertNotification extends Activity {

    String VehicleName="";
    String VehicleRegistration="";
    String Time="";
    String Alertreason="";
    String Speed="";
    String ImageURL="";
    String latitude="";
    String longitude="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_notification);
        String data=getIntent().getStringExtra("msg");
        // All eight keys must be present: getString throws JSONException on a missing key, which
        // jumps to the catch, so the views after it stay unfilled and neither button gets a
        // listener.
        try {
            JSONObject jobj=new JSONObject(data);
            VehicleName=jobj.getString("VehicleNickname");
            VehicleRegistration=jobj.getString("VehicleRegistration");
            Alertreason=jobj.getString("Alertreason");
            Speed=jobj.getString("Speed");
            Time=jobj.getString("Time");
            ImageURL=jobj.getString("imageurl");
            latitude=jobj.getString("latitude");
            longitude=jobj.getString("longitude");


            ((TextView)findViewById(R.id.vehicle_name)).setText(VehicleName);
            ((TextView)findViewById(R.id.vehicle_reg)).setText(VehicleRegistration);
            ((TextView)findViewById(R.id.reason)).setText(Alertreason);
            ((TextView)findViewById(R.id.time)).setText(Time);

            // Speed is read as km/h and truncated twice. For example, "72.9" becomes 72, then 72 *
            // 0.621371 = 44.74 becomes 44, which shows "72 KMh/44MPH".
            int kphSpeed=(int)Float.parseFloat(Speed);
            int mphSpeed=(int)(kphSpeed*0.621371);
            String speed=""+kphSpeed+" KMh/"+mphSpeed+"MPH";
            ((TextView)findViewById(R.id.speed)).setText(speed);

            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            findViewById(R.id.view_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The raw Speed string goes to the map screen, not the formatted two-unit
                    // text.
                    startActivity(new Intent(getApplicationContext(),SimpleMap.class)
                    .putExtra("latitude",latitude)
                    .putExtra("longitude",longitude)
                    .putExtra("vehicle_name",VehicleName)
                    .putExtra("vehicle_registration",VehicleRegistration)
                    .putExtra("time",Time)
                    .putExtra("reason",Alertreason)
                    .putExtra("speed",Speed)
                    .putExtra("image_url",ImageURL));
                    finish();
                }
            });

        } catch (JSONException e) {
            // A parse failure is only logged, and the screen stays open with its empty layout.
            e.printStackTrace();
        }


    }
}
