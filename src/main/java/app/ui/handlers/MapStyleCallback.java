package app.ui.handlers;

import net.melronex.breakapp.ui.scenes.MainActivity;

/**
 * Once the map controller is ready, turns off some of its gesture settings and loads the custom
 * style before handing over to the ready callback.
 */
public final class MapStyleCallback implements c.c.b.r.a0 {
    public final MainActivity activity;
    public final float zoom;

    public MapStyleCallback(MainActivity activity, float zoom) {
        this.activity = activity;
        this.zoom = zoom;
    }

    @Override
    public final void a(c.c.b.r.w mapController) {
        final MainActivity activity = this.activity;
        final float zoom = this.zoom;
        activity.map = mapController;
        activity.map.b.h(false);
        activity.map.b.k = false;
        activity.map.b.l = false;
        c.c.b.r.f0.b_2 style = new c.c.b.r.f0.b_2();
        style.d = "mapbox://styles/example-user/YOUR_STYLE_ID";
        // The stored zoom is carried on to the ready callback, so it applies only after the style
        // has loaded.
        activity.map.i(style, new MapReadyCallback(activity, zoom));
    }
}
