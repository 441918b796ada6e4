/*
 * Stand-in for the Mapbox Android SDK 9.x exception of that name (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.sources;

/** Thrown when a style already holds a source with the same id. */
public class CannotAddSourceException extends RuntimeException {
    public CannotAddSourceException(String message) {
        super(message);
    }
}
