// Stand-in for the Google Maps SDK (not served): a map that draws no tiles; it keeps its markers
// and the point the camera was last aimed at, and reports "loaded" once the main looper runs.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMapLoadedCallback loadedCallback;
    private LatLng cameraTarget;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A later call replaces the callback; only the one still set is told.
                if (loadedCallback == callback) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setBuildingsEnabled(boolean enabled) {
        // No buildings are drawn: the stand-in draws nothing.
    }

    /** For tests: the markers now on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** For tests: where the last camera update aimed (a bounds update aims at the bounds' centre). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
