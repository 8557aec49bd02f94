// Stand-in for play-services-location's FusedLocationProviderClient (no Google Play services host
// here, so the served client only fails): hands on to the platform's LocationManager, returning
// real Tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** GPS while it is enabled, else the best enabled provider (GPS again if none is). */
    private String provider() {
        String best = locationManager.getBestProvider(new Criteria(), true);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || best == null
                ? LocationManager.GPS_PROVIDER : best;
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager.getLastKnownLocation(provider()));
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        locationManager.requestLocationUpdates(provider(), request.interval, 0, callback, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        locationManager.removeUpdates(callback);
    }
}
