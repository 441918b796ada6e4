/*
 * Stand-in for the Mapbox Android SDK 9.x PropertyValue (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.layers;

/** A named layer property and its value (for example "icon-size" = 1.0). */
public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.format("%s: %s", name, value);
    }
}
