/*
 * Stand-in for the Mapbox Android SDK 9.x Source (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.style.sources;

/** A style source: data that layers draw, by id. */
public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
