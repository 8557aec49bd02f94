// Stand-in for play-services-location's LocationCallback (no Google Play services host here, so the
// served client only fails): is itself the platform listener, so the client registers and removes
// it without bookkeeping.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;

public abstract class LocationCallback implements LocationListener {
    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        onLocationResult(new LocationResult(location));
    }
}
