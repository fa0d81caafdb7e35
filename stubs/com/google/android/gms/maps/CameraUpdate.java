// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): a camera move, target plus zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
