// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, not served by Maven Central): how a new marker looks and behaves.
package com.google.android.gms.maps.model;

/**
 * Position of a new marker and whether the user may drag it.
 */
public final class MarkerOptions {

    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
