/*
 * Stand-in for the Mapbox Android SDK 9.x LocationComponentActivationOptions (the real SDK cannot
 * be had here).
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

/** What {@link LocationComponent#activateLocationComponent} needs: a context and the loaded style. */
public final class LocationComponentActivationOptions {
    private final Context context;
    private final Style style;

    private LocationComponentActivationOptions(Builder builder) {
        context = builder.context;
        style = builder.style;
    }

    public static Builder builder(Context context, Style fullyLoadedMapStyle) {
        return new Builder(context, fullyLoadedMapStyle);
    }

    public Context context() {
        return context;
    }

    public Style styleLoaded() {
        return style;
    }

    /** Builds the options. */
    public static final class Builder {
        private final Context context;
        private final Style style;

        public Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public LocationComponentActivationOptions build() {
            if (context == null || style == null || !style.isFullyLoaded()) {
                throw new IllegalArgumentException("A context and a fully loaded style are needed.");
            }
            return new LocationComponentActivationOptions(this);
        }
    }
}
