// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps, not served by Maven Central): a fragment that shows a GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map in its view. Callbacks given to getMapAsync get the map once the view exists, at
 * once if it already does.
 */
public class SupportMapFragment extends Fragment {

    private static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);

    private GoogleMapOptions options = new GoogleMapOptions();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private MapSurfaceView surface;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new MapSurfaceView(inflater.getContext());
        CameraPosition start = options.getCamera() != null ? options.getCamera() : DEFAULT_CAMERA;
        map = new GoogleMap(start, options.getZoomControlsEnabled(), surface::invalidate);
        surface.setMap(map);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        surface = null;
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }
}
