// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): only the members the app's map screen calls.
package com.google.android.gms.maps.model;

public final class MapCapabilities {
    private final boolean advancedMarkersAvailable;

    public MapCapabilities(boolean advancedMarkersAvailable) {
        this.advancedMarkersAvailable = advancedMarkersAvailable;
    }

    public boolean isAdvancedMarkersAvailable() {
        return advancedMarkersAvailable;
    }
}
