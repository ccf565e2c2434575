package com.galbevel.EMBAGOLF.Route;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plays the device's geocoding service (which Robolectric does not answer synchronously): use with
 * {@code @Config(shadows = ShadowDeviceGeocoder.class)}; it finds the addresses set with setAddress.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
    private static final Map<String, double[]> POINTS = new HashMap<>();
    /** The thread of the last look-up. */
    public static volatile Thread caller;

    public static void setAddress(String address, double latitude, double longitude) {
        POINTS.put(address, new double[]{latitude, longitude});
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        caller = Thread.currentThread();
        List<Address> found = new ArrayList<>();
        double[] point = POINTS.get(locationName);
        if (point != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, locationName);
            address.setLatitude(point[0]);
            address.setLongitude(point[1]);
            found.add(address);
        }
        return found;
    }
}
