// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, not served by Maven Central): which controls and gestures the map offers.
package com.google.android.gms.maps;

/**
 * Switches for the map's controls and gestures, read by the map surface.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean zoomControlsEnabled;
    private final Runnable onChange;

    UiSettings(boolean zoomControlsEnabled, Runnable onChange) {
        this.zoomControlsEnabled = zoomControlsEnabled;
        this.onChange = onChange;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        onChange.run();
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        onChange.run();
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        onChange.run();
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        onChange.run();
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
