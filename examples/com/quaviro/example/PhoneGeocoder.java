/*
 * Stands in for Geocoder under Robolectric: any lookup, whatever the coordinates, answers from one
 * static list the test fills.
 */
package com.quaviro.example;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoder under Robolectric: every Geocoder answers with the addresses set here.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // A view of the list's first entries; with one address and maxResults 5, min(5, 1) gives
        // 1.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }
}
