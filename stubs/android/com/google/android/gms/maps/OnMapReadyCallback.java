// Stand-in for Google Maps (its AAR needs the Google Play services app, which these machines lack):
// told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
