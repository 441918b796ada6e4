/*
 * Stand-in for the Mapbox Android SDK 9.x LineLayer (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.layers;

/** Draws the lines of its source. */
public class LineLayer extends Layer {
    private final String sourceId;

    public LineLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public LineLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
