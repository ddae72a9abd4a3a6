package app.zenvevik.bt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/** Sends the device a command the user types and shows the device's answer. */
public class SettingCommands extends Calibration {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("OBD Commands");
        findViewById(R.id.obd_command).setVisibility(View.VISIBLE);
    }

    @Override
    String command() {
        return ((EditText) findViewById(R.id.obd_command)).getText().toString().trim();
    }
}
