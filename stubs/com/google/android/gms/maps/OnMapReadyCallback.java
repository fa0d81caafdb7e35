// Stand-in for Google Maps SDK (play-services-maps, not served by the registry): only the members
// the app's map screen calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
