// Stand-in for the Google Maps SDK (not served): a marker placed on a GoogleMap stand-in;
// remove() takes it off the list of markers it was added to.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
    }
}
