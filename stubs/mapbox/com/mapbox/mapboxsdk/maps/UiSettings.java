/*
 * Stand-in for the Mapbox Android SDK 9.x UiSettings (the real SDK cannot be had here). No widget
 * is drawn; of the gestures, the stand-in MapView knows only scrolling (panning).
 */
package com.mapbox.mapboxsdk.maps;

/** Map widgets and gestures switched on or off. */
public final class UiSettings {
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    /** No compass is drawn: nothing to do. */
    public void setCompassEnabled(boolean enabled) {
    }

    /** No logo is drawn: nothing to do. */
    public void setLogoEnabled(boolean enabled) {
    }

    /** No attribution is drawn: nothing to do. */
    public void setAttributionEnabled(boolean enabled) {
    }

    /** The stand-in has no rotate gesture: nothing to do. */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    /** The stand-in has no tilt gesture: nothing to do. */
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    /** All gestures; here, scrolling. */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
