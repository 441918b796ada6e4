/*
 * Stand-in for the Mapbox Android SDK 9.x exception of that name (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.layers;

/** Thrown when a style already holds a layer with the same id. */
public class CannotAddLayerException extends RuntimeException {
    public CannotAddLayerException(String message) {
        super(message);
    }
}
