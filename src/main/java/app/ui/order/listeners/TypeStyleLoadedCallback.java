package app.ui.order.listeners;

import android.widget.ScrollView;

import c.c.b.r.a0;
import c.c.b.r.f0;
import c.c.b.r.i0;
import c.c.b.r.w;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Stores the ready map in {@link OrderTypeActivity}, disables its gestures and loads the style.
 */
public final class TypeStyleLoadedCallback implements a0 {

    public final OrderTypeActivity activity;
    public final ScrollView scrollView;

    public TypeStyleLoadedCallback(OrderTypeActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void a(w map) {
        activity.mapboxMap = map;
        map.b.h(false);
        w mapboxMap = activity.mapboxMap;
        i0 uiSettings = mapboxMap.b;
        uiSettings.k = false;
        uiSettings.l = false;
        uiSettings.n = false;
        uiSettings.k = false;
        uiSettings.l = false;
        uiSettings.m = false;
        uiSettings.p = false;
        uiSettings.q = false;
        // The map's zoom is limited with 18.0 through d.l.
        mapboxMap.d.l(18.0);
        w styledMap = activity.mapboxMap;
        f0.b_2 styleBuilder = new f0.b_2();
        styleBuilder.d = "mapbox://styles/example-user/YOUR_STYLE_ID";
        // The style builder is handed to the map. Once the style loads, TypeMapReadyCallback sets
        // the camera and draws the map.
        styledMap.i(styleBuilder, new TypeMapReadyCallback(activity, scrollView));
    }
}
