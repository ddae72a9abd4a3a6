/*
 * Shows a recorded trip as map markers and lets the user replay it. When the map is ready, every
 * point of the static vehicleList is drawn at once. Play then redraws the points one per timer
 * tick, starting from cursor. First, last, stop, forward and backward redraw the points or step
 * through them by hand. Every point goes through showMap, which adds it to the shared LatLngBounds
 * builder, picks an icon by matching the point's image name and keeps the new marker in the static
 * marker field. Timer ticks run on a background thread and post each drawing step to a Handler, so
 * map calls happen on the thread that started playback.
 */
package app.teldato.management;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.teldato.management.Model.HistoryModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Replays a trip history from the static vehicleList on a map, one marker per point.
 * cursor is the playback position in vehicleList, shared by the play, stop, first, last,
 * forward and backward controls.
 */
public class TripViewMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onMapReady and null until then. All drawing by showMap and the controls goes through
     * it.
     */
    GoogleMap googleMap;
    MarkerOptions options;
    /**
     * The marker that showMap added most recently. Forward and playback record it in
     * markerArrayList right after calling showMap, and backward frames the camera on it.
     */
    public static Marker marker;
    int markerSize;
    ArrayList<LatLng> points = new ArrayList<LatLng>();
    /**
     * Holds only markers drawn by forward and by playback, in draw order, so backward removes the
     * newest first. Markers drawn by onMapReady, first, last and stop are never put in it, and
     * those controls empty it.
     */
    ArrayList<Marker> markerArrayList = new ArrayList<Marker>();
    /**
     * Collects every position passed to showMap since it was last replaced. Play, first and
     * backward start a fresh one, so the camera frames only the points drawn since then.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    int flag = 0;
    /**
     * Milliseconds between replayed points. DELAY is the wait before the first point.
     */
    int REFRESH_INTERVAL = 2000;
    int DELAY = 1000;
    Timer timer;
    TimerTask timertask;
    /**
     * Next index that forward draws and that play resumes from. After onMapReady, last or stop it
     * holds the last index, after first it is 1, and after a playback that reached the end it
     * equals the list size.
     */
    int cursor;
    static  HistoryModel vehicle;
    /**
     * Read directly by onMapReady and by every control, so it must hold the trip before the map
     * becomes ready. Each entry's latitude and longitude are strings parsed with
     * Double.parseDouble.
     */
    public static ArrayList<HistoryModel> vehicleList;
    /**
     * Index of the next point playback would draw; StopTimerTask copies it into cursor.
     */
    int stopIndex = 0;
    boolean clearMarker = true;
    /**
     * True while no playback runs, that is while the button shows the play icon.
     */
    boolean isPlay = true;
    int forwardSize = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tripview_map_frgment, null);
        // The map comes from a child fragment in the inflated layout. onMapReady runs later, once
        // getMapAsync delivers the map.
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googlemap_fragment12);
        fragment.getMapAsync(this);

        final ImageView playPause = view.findViewById(R.id.play_pause);
        ImageView stop = view.findViewById(R.id.stop);

        final ImageView first = view.findViewById(R.id.first);
        final ImageView last = view.findViewById(R.id.last);

        final ImageView forward = view.findViewById(R.id.forward);
        final ImageView backward = view.findViewById(R.id.backward);

        // onMapReady later moves this to the last index once it has drawn every point.
        cursor = 0;

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlay) {
                    // After a full draw the cursor sits on the last index, and after a playback
                    // that reached the end it sits past it, so playback clears the map and
                    // restarts from point 0. Otherwise it resumes at the cursor. For example, with
                    // 10 points the cursor is 9 or 10, 9+1 >= 10, and playback restarts at 0.
                    if (cursor+1 >= vehicleList.size()){
                        googleMap.clear();
                        markerArrayList.clear();
                        cursor = 0;
                    }
                    playPause.setImageResource(R.drawable.pause);
                    builder = new LatLngBounds.Builder();
                    StartTimerTask(cursor);
                    isPlay = false;
                    // The step controls are made unclickable and dimmed to half alpha while the
                    // timer draws, so they cannot move the cursor under a running replay.
                    first.setClickable(false);
                    last.setClickable(false);
                    forward.setClickable(false);
                    backward.setClickable(false);
                    first.setAlpha(0.5f);
                    last.setAlpha(0.5f);
                    forward.setAlpha(0.5f);
                    backward.setAlpha(0.5f);
                } else {
                    // StopTimerTask moves the cursor to stopIndex, so the next play continues at
                    // the first undrawn point.
                    StopTimerTask();
                    isPlay = true;
                    playPause.setImageResource(R.drawable.play);
                    first.setClickable(true);
                    last.setClickable(true);
                    forward.setClickable(true);
                    backward.setClickable(true);
                    first.setAlpha(1f);
                    last.setAlpha(1f);
                    forward.setAlpha(1f);
                    backward.setAlpha(1f);
                }
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running playback is paused first, which restores the play icon and the step
                // controls.
                if (!isPlay)
                    playPause.performClick();
                // timer and timertask are null before the first playback, so the cancel calls then
                // throw and the empty catch ignores it. The same guard precedes each control
                // below.
                try{
                    timer.cancel();
                    timertask.cancel();
                }catch (Exception e){}
                    googleMap.clear();
                    markerArrayList.clear();
                    // Redraws the whole trip, and cursor ends on the last index as after
                    // onMapReady. The builder is kept, but since it now includes every point, the
                    // bounds still cover the whole trip.
                    for (int j = 0; j < vehicleList.size(); j++) {
                        HistoryModel point = vehicleList.get(j);
                        double lat = Double.parseDouble(point.getLatitude());
                        double lng = Double.parseDouble(point.getLongitude());
                        String icon = point.getImage().trim();
                        showMap(lat, lng, icon);
                        cursor = j;
                    }
                isPlay = true;
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds bounds = builder.build();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
                    }
                });
            }
        });

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    timer.cancel();
                    timertask.cancel();
                }catch (Exception e){}
                googleMap.clear();
                markerArrayList.clear();
                builder = new LatLngBounds.Builder();
                    // Unlike forward, this marker is not added to markerArrayList, so backward
                    // cannot remove it.
                    HistoryModel current = vehicleList.get(0);
                    double lat = Double.parseDouble(current.getLatitude());
                    double lng = Double.parseDouble(current.getLongitude());
                    String icon = current.getImage().trim();
                    showMap(lat, lng, icon);
                    // The cursor moves past the first point, so forward draws the second one.
                    cursor = 1;
            }
        });

        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    timer.cancel();
                    timertask.cancel();
                }catch (Exception e){}
                googleMap.clear();
                markerArrayList.clear();
                // Does the same full redraw as stop but without the pause step, since this control
                // is unclickable during playback.
                for (int j = 0; j < vehicleList.size(); j++) {
                    HistoryModel point = vehicleList.get(j);
                    double lat = Double.parseDouble(point.getLatitude());
                    double lng = Double.parseDouble(point.getLongitude());
                    String icon = point.getImage().trim();
                    showMap(lat, lng, icon);
                    cursor = j;
                }
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds bounds = builder.build();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
                    }
                });
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    timer.cancel();
                    timertask.cancel();
                }catch (Exception e){}

                // A cursor equal to the list size means every point has been stepped through, and
                // the click draws nothing. Example: after first, cursor 1 draws point 1 and
                // becomes 2.
                if (cursor != vehicleList.size()){
                    HistoryModel point = vehicleList.get(cursor);
                    double lat = Double.parseDouble(point.getLatitude());
                    double lng = Double.parseDouble(point.getLongitude());
                    String image = point.getImage().trim();
                    showMap(lat, lng, image);
                    markerArrayList.add(marker);
                    cursor++;
                }
            }
        });

        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    timer.cancel();
                    timertask.cancel();
                }catch (Exception e){}
                builder = new LatLngBounds.Builder();
                // Example: with markers for points 2, 3 and 4 in the list and cursor 5, the marker
                // for point 4 is removed, cursor becomes 4, marker names point 3, and the bounds
                // cover points 3 and 4.
                if (markerArrayList.size()> 0) {
                    Marker newest = markerArrayList.get(markerArrayList.size() - 1);
                    LatLng latLng = newest.getPosition();
                    builder.include(latLng);
                    newest.remove();
                    markerArrayList.remove(markerArrayList.size() - 1);
                    cursor--;
                    // marker names the newest marker left, which the camera frames below
                    if (markerArrayList.size() > 0)
                        marker = markerArrayList.get(markerArrayList.size() - 1);
                }
                // With an empty list the bounds hold only the marker field's position. After
                // first, for example, that is point 0, which stays on the map.
                LatLng latLng = marker.getPosition();
                builder.include(latLng);
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds bounds = builder.build();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onMapReady(GoogleMap gm) {
        googleMap = gm;
        googleMap.setBuildingsEnabled(true);
        gm.clear();
        // Draws the whole trip at once, and cursor ends on the last index.
        for (int i = 0; i < vehicleList.size(); i++) {
            HistoryModel point = vehicleList.get(i);
            double lat = Double.parseDouble(point.getLatitude());
            double lng = Double.parseDouble(point.getLongitude());
            String image = point.getImage().trim();
            showMap(lat, lng, image);
            cursor = i;
        }
        gm.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds bounds = builder.build();
                gm.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
            }
        });
    }

    public void showMap(double lat, double lng, String iconType) {

        try{
            // The point enters the bounds before the marker is built, so it still counts for the
            // camera if building the marker throws; the exception is only printed.
            builder.include(new LatLng(lat, lng));
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(lat, lng));
            options.icon(SetIconForMap(iconType));
            marker = googleMap.addMarker(options);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Each call replaces the map's loaded callback with one that animates the camera to the
        // builder's bounds with 120 pixels of padding.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
            }
        });
    }

    /**
     * Picks the icon by substring match in a fixed order, so longer names are tested before the
     * shorter names they contain: disarmnew before armnew, compassNE and compassNW before
     * compassN, compassSE and compassSW before compassS, and disabletesticon before disable. For
     * example, an image name containing disarmnew gets the disarm marker, not the arm one. A name
     * that matches nothing gets the svr marker.
     */
    public BitmapDescriptor SetIconForMap(String img) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker);
        if (img.contains("disarmnew")) {
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_disarm);
        } else if (img.contains("armnew")) {
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_arm);
        } else if (img.contains("vibration")) {
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.vibration);
        } else if (img.contains("svrnew")) {
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_svr);
        } else if (img.contains("compassE")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_e);
        } else if (img.contains("compassNE")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_ne);
        } else if (img.contains("compassNW")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_nw);
        } else if (img.contains("compassN")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_n);
        } else if (img.contains("compassSE")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_se);
        } else if (img.contains("compassSW")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_sw);
        } else if (img.contains("compassS")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_s);
        } else if (img.contains("compassW")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_w);
        } else if (img.contains("disabletesticon")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.disabletesticon);
        } else if (img.contains("disable")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.disable);
        } else if (img.contains("stopIgnitionOff")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.stop_ignition_off);
        } else if (img.contains("stopIgnitionOn")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.stop_ignition_on);
        }
        else {
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_svr);
        }
        return icon;
    }


    // Replays the trip one point per interval, starting at the given index.
    public void StartTimerTask(int start) {
        // The Handler is created on the calling thread, which is the UI thread when play starts
        // the replay, so every drawing step posted to it runs there.
        final Handler handler = new Handler();
        // Cancels any running replay so only one timer draws at a time. stopIndex is set to the
        // start index first, so a pause before the first point leaves the cursor there.
        stopIndex = start;
        StopTimerTask();
        timer = new Timer();
        timertask = new TimerTask() {
            // The task keeps its own position, starting at start. cursor is not moved during
            // playback; only stopIndex is.
            int index = start;

            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Once index reaches the list size, ticks keep coming but draw nothing
                            // until a control cancels the timer.
                            if (index < vehicleList.size()) {
                                HistoryModel point = vehicleList.get(index);
                                double lat = Double.parseDouble(point.getLatitude());
                                double lng = Double.parseDouble(point.getLongitude());
                                String img = point.getImage();
                                showMap(lat, lng, img);
                                markerArrayList.add(marker);
                                // The camera moves at once on each tick, without waiting for the
                                // loaded callback, so it follows the replay.
                                LatLngBounds bounds = builder.build();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
                                index++;
                                // stopIndex is the index of the next undrawn point. For example,
                                // after points 0 to 3 it is 4.
                                stopIndex = index;
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // The first tick comes after DELAY ms and then one every REFRESH_INTERVAL ms at a fixed
        // rate. With the defaults, points appear at 1 s, 3 s, 5 s and so on.
        timer.scheduleAtFixedRate(timertask, DELAY, REFRESH_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the replay, which would otherwise draw on every tick.
        StopTimerTask();
    }

    public void StopTimerTask() {
        // cursor and clearMarker are assigned before the cancel calls, so they still take effect
        // when timer is null and the first cancel throws, as on the first call from
        // StartTimerTask.
        try {
            clearMarker = false;
            cursor = stopIndex;
            timer.cancel();
            timertask.cancel();
        } catch (Exception e) {
        }
    }
}
