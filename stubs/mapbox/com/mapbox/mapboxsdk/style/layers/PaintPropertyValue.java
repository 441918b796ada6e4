/*
 * Stand-in for the Mapbox Android SDK 9.x PaintPropertyValue (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.layers;

/** A paint property (colours, widths...). */
public class PaintPropertyValue<T> extends PropertyValue<T> {
    public PaintPropertyValue(String name, T value) {
        super(name, value);
    }
}
