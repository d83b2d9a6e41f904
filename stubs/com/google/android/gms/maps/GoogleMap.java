// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, not served by Maven Central): the map's camera, markers, circles and listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map drawn without tiles: it keeps the camera, the markers and circles added to it, and tells
 * its listeners about taps, marker drags and camera stops. Points and screen pixels are converted
 * with the Web Mercator projection (256 density-independent pixels for the world at zoom 0).
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE = 256.0;

    private CameraPosition cameraPosition;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Runnable redraw;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(CameraPosition start, boolean zoomControlsEnabled, Runnable redraw) {
        this.cameraPosition = start;
        this.redraw = redraw;
        this.uiSettings = new UiSettings(zoomControlsEnabled, redraw);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.apply(cameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom));
        cameraPosition = new CameraPosition(moved.target, zoom, moved.tilt, moved.bearing);
        redraw.run();
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, removed -> {
            markers.remove(removed);
            redraw.run();
        });
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        redraw.run();
        return circle;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    // ---- used by the map surface ----

    void click(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void dragStart(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
    }

    void drag(Marker marker, LatLng point) {
        marker.setPosition(point);
        redraw.run();
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
        }
    }

    void dragEnd(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** World pixel (x, y) of a point at the current zoom, in density-independent pixels. */
    double[] toWorld(LatLng point) {
        double size = TILE_SIZE * Math.pow(2, cameraPosition.zoom);
        double x = (point.longitude + 180.0) / 360.0 * size;
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    LatLng fromWorld(double x, double y) {
        double size = TILE_SIZE * Math.pow(2, cameraPosition.zoom);
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    /** Screen offset (dp) from the view centre of a point. */
    double[] toScreen(LatLng point) {
        double[] world = toWorld(point);
        double[] centre = toWorld(cameraPosition.target);
        return new double[]{world[0] - centre[0], world[1] - centre[1]};
    }

    /** Point under a screen offset (dp) from the view centre. */
    LatLng fromScreen(double dx, double dy) {
        double[] centre = toWorld(cameraPosition.target);
        return fromWorld(centre[0] + dx, centre[1] + dy);
    }

    /** Metres per density-independent pixel at a latitude, at the current zoom. */
    double metresPerDp(double latitude) {
        return 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, cameraPosition.zoom);
    }

    void pan(double dx, double dy) {
        cameraPosition = new CameraPosition(fromScreen(dx, dy), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        redraw.run();
    }

    void cameraStopped() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }
}
