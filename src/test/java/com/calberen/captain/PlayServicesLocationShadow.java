package com.calberen.captain;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services on a device answers the last known location; Robolectric has no Play services,
 * so this answers it (a point in Riyadh). Set for every test in robolectric.properties, so all test
 * classes share one sandbox (and with it AppTest's one server).
 */
@Implements(FusedLocationProviderClient.class)
public class PlayServicesLocationShadow {
    @Implementation
    protected Task<Location> getLastLocation() {
        Location riyadh = new Location("fused");
        riyadh.setLatitude(24.7136);
        riyadh.setLongitude(46.6753);
        return Tasks.forResult(riyadh);
    }
}
