package app.teldato.management;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.teldato.management.Model.HistoryModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The Map View page of MapActivity and MapSVR: the static vehicle as one marker with the camera on
 * it. The host sets vehicle before the pager is built; a Data View row sets it again and turns to
 * this page, so the marker is drawn again each time the page is shown.
 */
public class MapViewFragment extends Fragment implements OnMapReadyCallback {
    public static HistoryModel vehicle;
    GoogleMap googleMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_view_fragment, container, false);
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.vehicle_map);
        fragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap gm) {
        googleMap = gm;
        showVehicle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && googleMap != null)
            showVehicle();
    }

    void showVehicle() {
        LatLng latLng = new LatLng(Double.parseDouble(vehicle.getLatitude()), Double.parseDouble(vehicle.getLongitude()));
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(latLng).title(vehicle.getVehicleName())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
