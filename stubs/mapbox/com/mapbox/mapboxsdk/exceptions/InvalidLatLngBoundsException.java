/*
 * Stand-in for the Mapbox Android SDK 9.x exception of that name (the real SDK cannot be had here):
 * bounds need at least two positions.
 */
package com.mapbox.mapboxsdk.exceptions;

/** Thrown when bounds are built from fewer than two positions. */
public class InvalidLatLngBoundsException extends RuntimeException {
    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}
