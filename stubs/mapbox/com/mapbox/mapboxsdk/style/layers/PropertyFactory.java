/*
 * Stand-in for the Mapbox Android SDK 9.x PropertyFactory (the real SDK cannot be had here):
 * the properties the app sets on its symbol and line layers.
 */
package com.mapbox.mapboxsdk.style.layers;

import java.util.Locale;

/** Makes layer property values under their style-specification names. */
public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new LayoutPropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new LayoutPropertyValue<>("icon-ignore-placement", value);
    }

    /** An image name, or a "{property}" token read from each feature. */
    public static PropertyValue<String> iconImage(String value) {
        return new LayoutPropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Float> iconSize(Float value) {
        return new LayoutPropertyValue<>("icon-size", value);
    }

    /** "center" (the default), "bottom", "top", "left", "right", "top-left"... */
    public static PropertyValue<String> iconAnchor(String value) {
        return new LayoutPropertyValue<>("icon-anchor", value);
    }

    public static PropertyValue<Boolean> textAllowOverlap(Boolean value) {
        return new LayoutPropertyValue<>("text-allow-overlap", value);
    }

    public static PropertyValue<String> textField(String value) {
        return new LayoutPropertyValue<>("text-field", value);
    }

    public static PropertyValue<Float> textSize(Float value) {
        return new LayoutPropertyValue<>("text-size", value);
    }

    public static PropertyValue<String[]> textFont(String[] value) {
        return new LayoutPropertyValue<>("text-font", value);
    }

    public static PropertyValue<Float[]> textOffset(Float[] value) {
        return new LayoutPropertyValue<>("text-offset", value);
    }

    public static PropertyValue<String> textColor(int value) {
        return new PaintPropertyValue<>("text-color", rgba(value));
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PaintPropertyValue<>("line-width", value);
    }

    public static PropertyValue<String> lineColor(int value) {
        return new PaintPropertyValue<>("line-color", rgba(value));
    }

    /** An ARGB colour as the style's "rgba(r, g, b, a)" text. */
    private static String rgba(int color) {
        // Alpha is the float's full text here (0x80 gives 0.5019608, opaque 1.0), while the SDK
        // rounds it to at most three decimals.
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", (color >> 16) & 0xFF, (color >> 8) & 0xFF,
                color & 0xFF, ((color >>> 24) / 255f));
    }
}
