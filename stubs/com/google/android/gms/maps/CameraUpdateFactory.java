// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): only the members the app's map screen calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
