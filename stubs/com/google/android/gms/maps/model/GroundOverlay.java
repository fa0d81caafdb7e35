// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): only the members the app's map screen calls.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final LatLngBounds bounds;

    public GroundOverlay(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
