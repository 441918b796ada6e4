/*
 * Stand-in for the Mapbox Android SDK 9.x exception of that name (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.location;

/** Thrown when the location component is used before it was activated. */
public final class LocationComponentNotInitializedException extends RuntimeException {
    public LocationComponentNotInitializedException() {
        super("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent"
                + " overloads before any other methods are invoked.");
    }
}
