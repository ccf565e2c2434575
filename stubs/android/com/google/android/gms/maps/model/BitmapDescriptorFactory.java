// Stand-in for Google Maps (its AAR needs the Google Play services app, which these machines lack):
// makes marker icons from the app's drawables.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
