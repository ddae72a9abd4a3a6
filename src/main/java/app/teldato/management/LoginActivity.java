package app.teldato.management;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    SharedPreferences sp;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        if (sp.getBoolean(Constants.AUTOLOGIN, false)) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
                password = ((EditText) findViewById(R.id.password)).getText().toString();
                if (username.equals(""))
                    Toast.makeText(getApplicationContext(), "Please enter user name", Toast.LENGTH_SHORT).show();
                else if (password.equals(""))
                    Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_SHORT).show();
                else if (!new CheckOnlineStatus(LoginActivity.this).isOnLine())
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                else
                    new LoginTask().execute(Constants.BASEIP + "login.aspx?username=" + username + "&password=" + password + "&app=teldato");
            }
        });
        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChangePassword.class).putExtra("From", "Login"));
            }
        });
    }

    class LoginTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message.startProgress(LoginActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpManager.postData(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Message.stopProgress();
            try {
                JSONObject object = new JSONArray(s).getJSONObject(0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(Constants.USERNAME, object.getString("UserName"));
                editor.putString(Constants.PASSWORD, password);
                editor.putString(Constants.PARTNERID, object.getString("PartnerID"));
                editor.putString(Constants.OBDCOUNT, object.getString("OBDCount"));
                editor.putBoolean(Constants.AUTOLOGIN, true);
                editor.commit();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), s.trim().equals("") ? "Server not responding" : s.trim(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
