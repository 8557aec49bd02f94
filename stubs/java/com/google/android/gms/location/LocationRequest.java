// Stand-in for play-services-location's LocationRequest (no Google Play services host here, so the
// served client only fails): carries the update interval to the stand-in client.
package com.google.android.gms.location;

public class LocationRequest {
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The platform delivers at most once per interval, so there is no faster limit to keep. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
