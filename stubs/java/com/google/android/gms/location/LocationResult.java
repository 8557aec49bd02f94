// Stand-in for play-services-location's LocationResult (no Google Play services host here, so the
// served client only fails): carries one fix.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
