// Stand-in for the Google Maps SDK (not served): the callback that receives a ready map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
