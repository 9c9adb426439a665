// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API): told
// when SupportMapFragment's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
