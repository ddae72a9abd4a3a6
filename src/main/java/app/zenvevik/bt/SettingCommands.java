package app.zenvevik.bt;

import android.support.v7.app.AppCompatActivity;

public class SettingCommands extends AppCompatActivity {
}
