// Stand-in for play-services-location's LocationAvailability (no Google Play services host here, so
// the served client only fails): only the type (LocationCallback's parameter); the stand-in client
// reports no availability changes.
package com.google.android.gms.location;

public final class LocationAvailability {
}
