package app.teldato.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import me.leolin.shortcutbadger.ShortcutBadger;

/** Receives a push message (com.google.android.c2dm.intent.RECEIVE), counts it as unread and shows it. */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra(Constants.MSG_KEY);

        SharedPreferences pref = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        int count = pref.getInt(Constants.UNREAD_COUNT, 0) + 1;
        pref.edit().putInt(Constants.UNREAD_COUNT, count).commit();
        ShortcutBadger.applyCount(context, count);

        context.startActivity(new Intent(context, AlertNotification.class)
                .putExtra("msg", msg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
