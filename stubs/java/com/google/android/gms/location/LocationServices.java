// Stand-in for play-services-location's LocationServices (no Google Play services host here, so the
// served client only fails): hands out clients working on the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
