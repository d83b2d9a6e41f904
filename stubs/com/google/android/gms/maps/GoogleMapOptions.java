// Stand-in for com.google.android.gms.maps.GoogleMapOptions (play-services-maps, not served by Maven Central): how a new map starts.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Starting camera and whether zoom buttons are shown.
 */
public final class GoogleMapOptions {

    private CameraPosition camera;
    private boolean zoomControlsEnabled;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public Boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
