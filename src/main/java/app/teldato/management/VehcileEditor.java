package app.teldato.management;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Adds a vehicle (extra "Mode" "add") or edits one (Mode "edit", with the vehicle's fields as
 * extras). The list that opened it reloads on resume.
 */
public class VehcileEditor extends AppCompatActivity {
    // The form's fields, the server's parameter names and the extras of edit mode, in one order.
    int[] fields = {R.id.vehicle_name, R.id.plate_number, R.id.make, R.id.model, R.id.year, R.id.color, R.id.vin};
    String[] params = {"UserNick", "PlateNumber", "Make", "ModelName", "ModelYear", "Color", "VIN"};
    String[] extras = {"name", "plate", "make", "model", "year", "color", "vin"};
    String mode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_editor);
        mode = getIntent().getStringExtra("Mode");
        if (mode.equals("edit")) {
            setTitle("Edit Vehicle");
            for (int i = 0; i < fields.length; i++)
                ((EditText) findViewById(fields[i])).setText(getIntent().getStringExtra(extras[i]));
        } else
            setTitle("Add Vehicle");

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                String url = Constants.BASEIP + (mode.equals("edit") ? "updatevehicle.aspx" : "addvehicle.aspx")
                        + "?username=" + sp.getString(Constants.USERNAME, "") + "&partnerid=" + sp.getString(Constants.PARTNERID, "");
                for (int i = 0; i < fields.length; i++)
                    url += "&" + params[i] + "=" + Uri.encode(((EditText) findViewById(fields[i])).getText().toString().trim());
                if (mode.equals("edit"))
                    url += "&vehicleid=" + getIntent().getStringExtra("vehicleId");
                new SaveTask().execute(url + "&app=teldato");
            }
        });
    }

    class SaveTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message.startProgress(VehcileEditor.this);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpManager.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Message.stopProgress();
            if (s.equals("")) {
                Toast.makeText(getApplicationContext(), "Server not responding", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), s.trim(), Toast.LENGTH_SHORT).show();
                if (s.trim().endsWith("Successfully"))
                    finish();
            }
        }
    }
}
