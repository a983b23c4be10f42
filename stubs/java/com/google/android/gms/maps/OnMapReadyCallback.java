// Stand-in for Google Play services' OnMapReadyCallback: told when a map fragment's map exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
