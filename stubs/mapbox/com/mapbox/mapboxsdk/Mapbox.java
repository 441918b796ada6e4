/*
 * Stand-in for the Mapbox Android SDK 9.x entry point (the real SDK, a native map renderer whose
 * artifacts are not all served, cannot be had here). It only keeps the access token.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

/** Holds the access token given at start; the stand-in renderer needs nothing else. */
public final class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Returns the single instance, made anew when the token changes. */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || accessToken != null && !accessToken.equals(instance.accessToken)) {
            instance = new Mapbox(accessToken);
        }
        return instance;
    }
}
