/*
 * Stand-in for Google Play services' LocationServices, which is another program on the phone.
 * The fused client answers from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
