// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
