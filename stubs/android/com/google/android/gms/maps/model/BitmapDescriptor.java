// Stand-in for Google Maps (its AAR needs the Google Play services app, which these machines lack):
// a marker's icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
