// Part of the play-services-maps stand-in (not served by Maven Central): the view that draws a GoogleMap and turns touches into its taps, drags and pans.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws the circles and markers of its map around the camera target. A tap reports the point
 * under it; pressing a draggable marker and moving drags it; moving elsewhere pans the camera
 * when scroll gestures are on. With zoom controls on, the right-hand top and bottom corners zoom
 * in and out.
 */
final class MapSurfaceView extends View {

    private static final float TOUCH_SLOP_DP = 8f;
    private static final float MARKER_HIT_DP = 24f;
    private static final float ZOOM_BUTTON_DP = 48f;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private Marker dragged;

    MapSurfaceView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xED));
    }

    void setMap(GoogleMap map) {
        this.map = map;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (Circle circle : map.getCircles()) {
            double[] offset = map.toScreen(circle.getCenter());
            float radius = (float) (circle.getRadius() / map.metresPerDp(circle.getCenter().latitude)) * density;
            float x = cx + (float) offset[0] * density;
            float y = cy + (float) offset[1] * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(x, y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            double[] offset = map.toScreen(marker.getPosition());
            paint.setColor(Color.RED);
            canvas.drawCircle(cx + (float) offset[0] * density, cy + (float) offset[1] * density, 8f * density, paint);
        }
        if (map.getUiSettings().isZoomControlsEnabled()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(24f * density);
            float size = ZOOM_BUTTON_DP * density;
            canvas.drawText("+", getWidth() - size * 0.7f, size * 0.7f, paint);
            canvas.drawText("-", getWidth() - size * 0.7f, getHeight() - size * 0.3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                dragged = markerAt(event.getX(), event.getY());
                if (dragged != null) {
                    map.dragStart(dragged);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > TOUCH_SLOP_DP * density) {
                    moved = true;
                }
                if (moved) {
                    if (dragged != null) {
                        map.drag(dragged, pointAt(event.getX(), event.getY()));
                    } else if (map.getUiSettings().isScrollGesturesEnabled()) {
                        map.pan((lastX - event.getX()) / density, (lastY - event.getY()) / density);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged != null) {
                    if (moved) {
                        map.drag(dragged, pointAt(event.getX(), event.getY()));
                    }
                    map.dragEnd(dragged);
                } else if (moved) {
                    map.cameraStopped();
                } else if (!zoomButton(event.getX(), event.getY())) {
                    map.click(pointAt(event.getX(), event.getY()));
                    performClick();
                }
                dragged = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    map.dragEnd(dragged);
                }
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean zoomButton(float x, float y) {
        if (!map.getUiSettings().isZoomControlsEnabled()) {
            return false;
        }
        float size = ZOOM_BUTTON_DP * density;
        if (x < getWidth() - size) {
            return false;
        }
        if (y < size) {
            map.moveCamera(CameraUpdateFactory.zoomIn());
            return true;
        }
        if (y > getHeight() - size) {
            map.moveCamera(CameraUpdateFactory.zoomOut());
            return true;
        }
        return false;
    }

    private LatLng pointAt(float x, float y) {
        return map.fromScreen((x - getWidth() / 2f) / density, (y - getHeight() / 2f) / density);
    }

    private Marker markerAt(float x, float y) {
        for (Marker marker : map.getMarkers()) {
            if (!marker.isDraggable()) {
                continue;
            }
            double[] offset = map.toScreen(marker.getPosition());
            float mx = getWidth() / 2f + (float) offset[0] * density;
            float my = getHeight() / 2f + (float) offset[1] * density;
            if (Math.hypot(x - mx, y - my) <= MARKER_HIT_DP * density) {
                return marker;
            }
        }
        return null;
    }
}
