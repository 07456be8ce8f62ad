// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services: see README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
