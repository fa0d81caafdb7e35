// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): the map behind a MapView. It keeps the camera position and
// the markers (an advanced marker's icon view is shown on the MapView at its projected place), runs
// the camera-idle listener after each camera move and the marker-click listener when a marker's
// view is tapped. No tiles are drawn.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.AdvancedMarker;
import com.google.android.gms.maps.model.AdvancedMarkerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapCapabilities;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnGroundOverlayClickListener groundOverlayClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapCapabilities getMapCapabilities() {
        return new MapCapabilities(true);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        groundOverlayClickListener = listener;
    }

    /** The camera goes to the target at once; the idle listener runs on the next main-loop turn. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        mapView.placeMarkers();
        mapView.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker;
        if (options instanceof AdvancedMarkerOptions) {
            View iconView = ((AdvancedMarkerOptions) options).getIconView();
            marker = new AdvancedMarker(options.getPosition(), iconView, this::removeMarker);
            if (iconView != null) {
                iconView.setOnClickListener(v -> clickMarker(marker));
                mapView.addMarkerView(iconView, options.getZIndex());
            }
        } else {
            marker = new Marker(options.getPosition(), this::removeMarker);
        }
        markers.add(marker);
        mapView.placeMarkers();
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            removeMarker(marker);
        }
    }

    List<Marker> getMarkers() {
        return markers;
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker instanceof AdvancedMarker && ((AdvancedMarker) marker).getIconView() != null) {
            mapView.removeView(((AdvancedMarker) marker).getIconView());
        }
    }

    /** A tap on a marker: the listener first; unless it consumed the tap, the camera centres on it. */
    private void clickMarker(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed && markers.contains(marker)) {
            animateCamera(new CameraUpdate(marker.getPosition(), cameraPosition.zoom));
        }
    }
}
