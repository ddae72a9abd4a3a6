package app.teldato.management;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SettingActivity extends AppCompatActivity {
    String settings[] = null;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        final String url = "getvehiclebyusernamejson.aspx?username=" + sp.getString(Constants.USERNAME, "") + "&partnerid=" + sp.getString(Constants.PARTNERID, "") + "&app=teldato";
        list = findViewById(R.id.settingList);
        settings = getResources().getStringArray(R.array.app_setting_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, settings));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                switch (pos) {
                    case 0:
                        startActivity(new Intent(getApplicationContext(), ChangePassword.class).putExtra("From", "Setting"));
                        break;
                    case 1:
                        startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "Edit").putExtra("url", url));
                        break;
                    case 2:
                        startActivity(new Intent(getApplicationContext(), VehicleListActivity.class).putExtra("command", "SpeedLimit").putExtra("url", url));
                        break;
                }
            }
        });
    }
}
