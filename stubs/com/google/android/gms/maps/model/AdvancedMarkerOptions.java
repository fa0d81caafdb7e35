// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): only the members the app's map screen calls.
package com.google.android.gms.maps.model;

import android.view.View;

public class AdvancedMarkerOptions extends MarkerOptions {
    private View iconView;

    @Override
    public AdvancedMarkerOptions position(LatLng latLng) {
        super.position(latLng);
        return this;
    }

    @Override
    public AdvancedMarkerOptions zIndex(float zIndex) {
        super.zIndex(zIndex);
        return this;
    }

    public AdvancedMarkerOptions iconView(View iconView) {
        this.iconView = iconView;
        return this;
    }

    public View getIconView() {
        return iconView;
    }
}
