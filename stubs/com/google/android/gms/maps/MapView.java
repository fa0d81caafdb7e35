// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): a plain view that holds one GoogleMap, hands it out through
// getMapAsync and shows the markers' icon views at their projected places over a plain background.
// The lifecycle calls are accepted; no tiles, no network, no Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.AdvancedMarker;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap googleMap = new GoogleMap(this);
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {
        destroyed = true;
        googleMap.clear();
    }

    public void onLowMemory() {}

    public void onSaveInstanceState(Bundle outState) {}

    /** Like the real view, the callback runs later on the main thread, never inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> {
            if (!destroyed) callback.onMapReady(googleMap);
        });
    }

    void addMarkerView(View view, float zIndex) {
        if (view.getParent() != null) return;
        view.setTranslationZ(zIndex);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
    }

    /** An icon view is anchored at its bottom centre on the marker's position. */
    void placeMarkers() {
        Projection projection = googleMap.getProjection();
        for (Marker marker : googleMap.getMarkers()) {
            if (!(marker instanceof AdvancedMarker)) continue;
            View view = ((AdvancedMarker) marker).getIconView();
            if (view == null) continue;
            Point point = projection.toScreenLocation(marker.getPosition());
            view.setX(point.x - view.getMeasuredWidth() / 2f);
            view.setY(point.y - view.getMeasuredHeight());
        }
    }
}
