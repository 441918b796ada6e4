/*
 * Stand-in for Google Play services' LocationCallback (play-services-location; Google Play services
 * is not on these machines).
 */
package com.google.android.gms.location;

/** Receives the positions asked for with {@link FusedLocationProviderClient#requestLocationUpdates}. */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
