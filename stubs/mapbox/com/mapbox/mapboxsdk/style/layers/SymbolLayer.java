/*
 * Stand-in for the Mapbox Android SDK 9.x SymbolLayer (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.layers;

/** Draws an icon and a text at each point of its source. */
public class SymbolLayer extends Layer {
    private final String sourceId;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getIconImage() {
        return getPropertyValue("icon-image");
    }

    public PropertyValue<Float> getIconSize() {
        return getPropertyValue("icon-size");
    }

    public PropertyValue<String> getIconAnchor() {
        return getPropertyValue("icon-anchor");
    }
}
