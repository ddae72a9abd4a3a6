package app.zenvevik.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class CommonUtilities {

    /** Asks the user to switch the ignition on, then opens cls. */
    public void CheckIgnition(final Activity activity, final Class<?> cls) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.sekurus_obd)
                .setTitle("Ignition")
                .setMessage("Please switch the ignition on")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, cls));
                    }
                }).setNegativeButton("Cancel", null).show();
    }
}
