/*
 * Stand-in for the Mapbox Android SDK 9.x LayoutPropertyValue (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.layers;

/** A layout property (placement: icon, text, anchor...). */
public class LayoutPropertyValue<T> extends PropertyValue<T> {
    public LayoutPropertyValue(String name, T value) {
        super(name, value);
    }
}
