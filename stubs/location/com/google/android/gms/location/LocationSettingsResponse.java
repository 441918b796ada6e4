/*
 * Stand-in for Google Play services' LocationSettingsResponse (play-services-location; Google Play
 * services is not on these machines).
 */
package com.google.android.gms.location;

/** The result of a successful {@link SettingsClient#checkLocationSettings}. */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
