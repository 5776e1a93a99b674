/*
 * Stand-in for Google Play services' FusedLocationProviderClient: the last fused fix is the
 * platform LocationManager's last known location of the "fused" provider.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings({"MissingPermission"})
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return new Task<>(manager.getLastKnownLocation(LocationManager.FUSED_PROVIDER));
    }
}
