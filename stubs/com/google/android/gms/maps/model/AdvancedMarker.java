// Stand-in for Google Maps SDK (play-services-maps), which needs the Play services app and Google's
// map service (a host and a renderer): only the members the app's map screen calls.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Consumer;

public class AdvancedMarker extends Marker {
    private final View iconView;

    public AdvancedMarker(LatLng position, View iconView, Consumer<Marker> onRemove) {
        super(position, onRemove);
        this.iconView = iconView;
    }

    public View getIconView() {
        return iconView;
    }
}
