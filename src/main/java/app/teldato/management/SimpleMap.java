package app.teldato.management;

import android.support.v7.app.AppCompatActivity;

public class SimpleMap extends AppCompatActivity {
}
