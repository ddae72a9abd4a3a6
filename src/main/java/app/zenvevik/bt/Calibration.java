package app.zenvevik.bt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

/** Sends the device its calibration command and shows the device's answer. */
public class Calibration extends AppCompatActivity {
    TextView answer;

    private final BroadcastReceiver answerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answer.setText(new String(intent.getByteArrayExtra(TeldaToUartService.EXTRA_DATA), StandardCharsets.UTF_8).trim());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obd_command);
        setTitle("Calibration");
        answer = findViewById(R.id.obd_answer);
        findViewById(R.id.obd_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(command());
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(answerReceiver, new IntentFilter(TeldaToUartService.ACTION_DATA_AVAILABLE));
    }

    String command() {
        return "111111*AT+CAL";
    }

    void send(String command) {
        if (command.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter command", Toast.LENGTH_SHORT).show();
        } else if (Home.mService != null && Home.mService.writeRXCharacteristic(command.getBytes(StandardCharsets.UTF_8))) {
            answer.setText("Waiting for the device...");
        } else {
            Toast.makeText(getApplicationContext(), "OBD device not connected!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(answerReceiver);
    }
}
