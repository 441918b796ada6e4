/*
 * Stand-in for the Mapbox Android SDK 9.x LocationComponent (the real SDK cannot be had here).
 * The device position comes from Android's LocationManager; no puck is drawn.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Shows the device position on the map once activated and enabled. Its last known location is
 * the LocationManager's, from the GPS, network or fused provider (the first that has one).
 */
public final class LocationComponent {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};
    private Context context;
    private boolean activated;
    private boolean enabled;
    private Location lastLocation;

    public LocationComponent() {
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        context = options.context();
        activated = true;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivationState();
        enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        checkActivationState();
        return enabled;
    }

    /** The latest known position while enabled; when disabled, the one read last (or null). */
    public Location getLastKnownLocation() {
        checkActivationState();
        if (enabled) {
            Location location = readLastLocation();
            if (location != null) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }

    private Location readLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: try the next one.
            }
        }
        return null;
    }

    private void checkActivationState() {
        if (!activated) {
            throw new LocationComponentNotInitializedException();
        }
    }
}
