// Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps, not served by Maven Central): a circle drawn on the map.
package com.google.android.gms.maps.model;

/**
 * A circle on a map, as its options described it.
 */
public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }
}
