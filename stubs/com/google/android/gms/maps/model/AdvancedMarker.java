// Stand-in for Google Maps SDK (play-services-maps, not served by the registry): only the members
// the app's map screen calls.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Consumer;

public class AdvancedMarker extends Marker {
    private final View iconView;

    public AdvancedMarker(LatLng position, float zIndex, View iconView, Consumer<Marker> onRemove) {
        super(position, zIndex, onRemove);
        this.iconView = iconView;
    }

    public View getIconView() {
        return iconView;
    }
}
