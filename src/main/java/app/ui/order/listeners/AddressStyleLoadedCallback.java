package app.ui.order.listeners;

import android.widget.ScrollView;

import c.c.b.r.a0;
import c.c.b.r.f0;
import c.c.b.r.i0;
import c.c.b.r.w;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Stores the ready map in {@link OrderAddressActivity}, configures its gestures and loads the style.
 */
public final class AddressStyleLoadedCallback implements a0 {

    public final OrderAddressActivity activity;
    public final ScrollView scrollView;

    public AddressStyleLoadedCallback(OrderAddressActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * The map is stored on the activity before the style loads, so the ready callback can read
     * activity.mapboxMap.
     */
    @Override
    public void a(w map) {
        activity.mapboxMap = map;
        map.b.h(false);
        w mapboxMap = activity.mapboxMap;
        i0 uiSettings = mapboxMap.b;
        uiSettings.k = false;
        uiSettings.l = false;
        f0.b_2 styleBuilder = new f0.b_2();
        // Loading the style triggers AddressMapReadyCallback once the style is ready.
        styleBuilder.d = "mapbox://styles/example-user/YOUR_STYLE_ID";
        mapboxMap.i(styleBuilder, new AddressMapReadyCallback(activity, scrollView));
    }
}
