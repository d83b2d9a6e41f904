// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, not served by Maven Central): a pin placed on the map.
package com.google.android.gms.maps.model;

/**
 * A pin on a map. Removing it takes it off its map.
 */
public final class Marker {

    /** Told when a marker leaves its map. */
    public interface RemovalListener {
        void onRemoved(Marker marker);
    }

    private LatLng position;
    private final boolean draggable;
    private final RemovalListener owner;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(MarkerOptions options, RemovalListener owner) {
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = !removed;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            owner.onRemoved(this);
        }
    }
}
