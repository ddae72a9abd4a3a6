package app.teldato.management;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class Message {
    static ProgressDialog pdlg;

    public static void PermissionDialog(Activity activity, String text) {
        new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("OK", null).show();
    }

    public static void PermissionDialogWithEmail(final Activity activity, String text) {
        new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("OK", null)
                .setNegativeButton("Email", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
                    }
                }).show();
    }

    public static void startProgress(Context context) {
        pdlg = new ProgressDialog(context);
        pdlg.setMessage("Please wait...");
        pdlg.setCancelable(false);
        pdlg.show();
    }

    public static void stopProgress() {
        if (pdlg != null && pdlg.isShowing())
            pdlg.dismiss();
    }
}
