/*
 * Shows the current over-speed limit passed in by the launching intent and lets the user send a
 * new one to the server. A click builds a request URL from the entered number, the spinner's unit
 * text, saved login values and the intent's unit and vehicle ids. It then hands the URL to
 * SetSpeedLimitTask, which runs the request off the main thread while the shared progress dialog
 * is shown. The screen closes only when the trimmed reply matches the success text.
 */
package app.zenvevik.bt;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SetSpeedLimit extends AppCompatActivity {
	/**
	 * Created in onCreate and then shown or hidden by SetSpeedLimitTask, so the task must not run
	 * before onCreate.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_speed_limit);
		pd=new ProgressDialog(this);
		pd.setMessage("Please wait...");
		TextView tv= findViewById(R.id.speed_limit);
		tv.setText("Over Speed Limits is "+getIntent().getStringExtra("SpeedLimit"));
		findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty field stops here with a toast; any other text, even if not numeric, is
				// sent as typed.
				if(((EditText)findViewById(R.id.speed)).getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "Please enter speed", Toast.LENGTH_SHORT).show();

				}else {
					// For input 80 the speed value is "80", a space, then the selected spinner
					// text.
					String speed = ((EditText) findViewById(R.id.speed)).getText().toString() + " " + ((Spinner) findViewById(R.id.spinner)).getSelectedItem().toString();
					SharedPreferences sharedPreferences = getSharedPreferences("TeldaToPref", MODE_PRIVATE);
					String partnerId = sharedPreferences.getString("partnerID", "");
					String url = "http://apps.fleet-server.example/teldatoOBD/SetSpeedLimt.aspx?username=" + sharedPreferences.getString("userName", "") + "&partnerid=" + partnerId + "&unitid=" + getIntent().getStringExtra("unitId") + "&VehicleId=" + getIntent().getStringExtra("vehicleId") + "&speed=" + speed;
					new SetSpeedLimitTask().execute(url);
				}
			}
		});
	}

	/**
	 * The toolbar's home arrow acts like the back key; other items fall through to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public class SetSpeedLimitTask extends AsyncTask<String, Void, String> {
		@Override

		protected void onPreExecute() {

			super.onPreExecute();
			pd.show();

		}

		/**
		 * Any exception, including a failed request, is logged and turned into a null result for
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				Log.d("URL ", " " + params[0]);
				return new HttpManager().makeHttpRequest(params[0]);
			}
			catch (Exception e) {
				Log.d("Exception Form Call", e.toString());
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				pd.hide();


				Log.d("result", result.toString());
				// Only an exact match after trimming counts as success; any other reply keeps the
				// screen open for another try.
				if (result.trim().equals("Over Speed Set Successfully")) {
					Toast.makeText(getApplicationContext(), "Over Speed Set Successfully", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Over Speed Set Failed", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception ex) {

				ex.printStackTrace();

			}


		}

		@Override
		protected void onCancelled() {
			pd.hide();
		}
	}
}
