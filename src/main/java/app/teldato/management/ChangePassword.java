/*
 * Checks the current, new and confirm password fields against the stored password and sends a
 * change request to the server. When the server replies with the exact success text, a
 * non-cancelable dialog appears, and its OK button saves the new password to preferences and
 * closes the screen. The dialog adds a login prompt when the screen was opened with "From" equal
 * to "Login". Any other reply is shown as a toast.
 */
package app.teldato.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ChangePassword extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed current password is checked against the stored one on the device
                // before any request is made.
                SharedPreferences pref=getSharedPreferences(Constants.PREF,MODE_PRIVATE);
                String username=pref.getString(Constants.USERNAME,"");
                String password=pref.getString(Constants.PASSWORD,"");

                String currentpass=((EditText)findViewById(R.id.current_pass)).getText().toString();
                String newpass=((EditText)findViewById(R.id.new_pass)).getText().toString();
                String confirmpass=((EditText)findViewById(R.id.confirm_pass)).getText().toString();

                // The checks run in order, and the first failure shows its toast and stops, so
                // only one message appears per tap.
                if (currentpass.equals(""))
                    Toast.makeText(getApplicationContext(),"Please enter current password",Toast.LENGTH_SHORT).show();
                else if (!currentpass.equals(password))
                    Toast.makeText(getApplicationContext(),"Current password is not matched",Toast.LENGTH_SHORT).show();
                else if (newpass.equals(""))
                    Toast.makeText(getApplicationContext(),"Please enter new password",Toast.LENGTH_SHORT).show();
                else if (newpass.length()<6||!newpass.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]*$"))
                    Toast.makeText(getApplicationContext(),"Invalid new password\nPassword should be alphanumeric with minimum 6 characters",Toast.LENGTH_SHORT).show();
                else if (confirmpass.equals(""))
                    Toast.makeText(getApplicationContext(),"Please enter confirm password",Toast.LENGTH_SHORT).show();
                else if (!newpass.equals(confirmpass))
                    Toast.makeText(getApplicationContext(),"Confirm password not matched",Toast.LENGTH_SHORT).show();
                else
                {
                    // The stored password is sent as the current one, which equals the typed one
                    // after the check above, and the username is sent as ID.
                    String link=Constants.BASEIP+"changepass.aspx?newpassword="+newpass+"&password="+password+"&ID="+username+"&app=teldato";
                    new ChangePassTask().execute(link);
                }
            }
        });
    }



    class ChangePassTask extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progress indicator started here is stopped at the top of onPostExecute.
            Message.startProgress(ChangePassword.this);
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

                String message="Password changed successfully";
                // The screen must be started with a "From" extra, because equals is called on it;
                // without one the catch below shows the generic toast and no dialog appears.
                String from=getIntent().getStringExtra("From");
                if (from.equals("Login"))
                    message="Password changed successfully\nPlease login with your new password";

                // After trimming, the reply must match this text exactly, including case, to count
                // as success.
                if (s.trim().equals("Password Updated Successfully"))
                {
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(ChangePassword.this);
                    alertDialog.setMessage(message);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The new password is read again from the field when OK is pressed,
                            // and that is the value saved.
                            String password=((EditText)findViewById(R.id.new_pass)).getText().toString();

                            SharedPreferences pref=getSharedPreferences(Constants.PREF,MODE_PRIVATE);
                            SharedPreferences.Editor editor=pref.edit();
                            editor.putString(Constants.PASSWORD,password);
                            editor.commit();
                            finish();
                        }
                    });
                    // The message view exists only after show(), so it is centered after the first
                    // show.
                    AlertDialog dialog= alertDialog.show();
                    ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    dialog.show();
                }
                else
                    Toast.makeText(getApplicationContext(),s.trim(),Toast.LENGTH_SHORT).show();

            }catch (Exception e)
            {
                Toast.makeText(getApplicationContext(),"Somthing went wrong",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
