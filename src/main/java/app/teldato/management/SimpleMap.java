package app.teldato.management;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** Shows one alert's spot on the map, with the alert's details from AlertNotification. */
public class SimpleMap extends FragmentActivity implements OnMapReadyCallback {
    LatLng latLng;
    String VehicleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_map);
        Intent intent = getIntent();
        VehicleName = intent.getStringExtra("vehicle_name");
        latLng = new LatLng(Double.parseDouble(intent.getStringExtra("latitude")),
                Double.parseDouble(intent.getStringExtra("longitude")));

        ((TextView) findViewById(R.id.vehicle_name)).setText(VehicleName);
        ((TextView) findViewById(R.id.vehicle_reg)).setText(intent.getStringExtra("vehicle_registration"));
        ((TextView) findViewById(R.id.time)).setText(intent.getStringExtra("time"));
        ((TextView) findViewById(R.id.reason)).setText(intent.getStringExtra("reason"));
        ((TextView) findViewById(R.id.speed)).setText(intent.getStringExtra("speed") + " km/h");

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(latLng).title(VehicleName));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
