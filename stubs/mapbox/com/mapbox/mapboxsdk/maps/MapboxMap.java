/*
 * Stand-in for the Mapbox Android SDK 9.x MapboxMap (the real SDK, a native renderer, cannot be
 * had here). It keeps the camera, the style and the listeners, and runs them; nothing is drawn.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The map of a {@link MapView}. Camera changes take effect at once: move listeners run during the
 * call, idle listeners once the main looper gets to them (several changes in a row give one idle).
 */
public final class MapboxMap {
    /** Side of the square hit box of a symbol with no known image, in pixels. */
    private static final float MIN_HIT_SIZE = 24;
    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)\\}");

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent = new LocationComponent();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCameraIdleListener> idleListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            for (OnCameraIdleListener listener : idleListeners) {
                listener.onCameraIdle();
            }
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private Style style;
    private Style loadingStyle;
    private boolean destroyed;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera there; a null target or a negative value keeps the current one. */
    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.getCameraPosition(this), true);
    }

    /**
     * The camera jumps at once here, unlike the SDK, which animates it over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Ends where an animation of that many milliseconds would, at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    /**
     * This is also a jump, unlike the SDK, which eases the camera over time.
     */
    public void easeCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    /** Zoom levels beyond it are clamped from the next camera change. */
    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    /** Applies the position, runs the move listeners and, if asked, schedules the idle ones. */
    void setCamera(CameraPosition p, boolean scheduleIdle) {
        if (p == null || destroyed) {
            return;
        }
        LatLng target = p.target != null ? p.target : camera.target;
        double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, target.getLatitude()));
        double longitude = ((target.getLongitude() + 180) % 360 + 360) % 360 - 180;
        double zoom = p.zoom >= 0 ? Math.max(minZoom, Math.min(maxZoom, p.zoom)) : camera.zoom;
        camera = new CameraPosition(new LatLng(latitude, longitude), zoom, p.tilt >= 0 ? p.tilt : camera.tilt,
                p.bearing >= 0 ? p.bearing : camera.bearing, p.padding != null ? p.padding : camera.padding);
        // Move listeners run once per change here, while the SDK calls them repeatedly while an
        // animation or gesture runs.
        for (OnCameraMoveListener listener : moveListeners) {
            listener.onCameraMove();
        }
        if (scheduleIdle) {
            scheduleIdle();
        }
    }

    void scheduleIdle() {
        handler.removeCallbacks(idle);
        if (!destroyed) {
            handler.post(idle);
        }
    }

    // ---- style ----

    /** The loaded style, or null while none has loaded. */
    public Style getStyle() {
        return style;
    }

    public void setStyle(Style.Builder builder) {
        setStyle(builder, null);
    }

    /** Replaces the style; the new one is loaded and called back once the main looper gets to it. */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        final Style next = new Style(builder);
        style = null;
        loadingStyle = next;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || loadingStyle != next) {
                    return;
                }
                next.fullyLoaded = true;
                style = next;
                loadingStyle = null;
                if (callback != null) {
                    callback.onStyleLoaded(next);
                }
            }
        });
    }

    // ---- listeners ----

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.remove(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.remove(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    /** A tap on the view at that pixel: the listeners run until one returns true. */
    boolean onMapClick(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : clickListeners) {
            if (listener.onMapClick(latLng)) {
                return true;
            }
        }
        return false;
    }

    void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        idleListeners.clear();
        moveListeners.clear();
        clickListeners.clear();
    }

    // ---- queries ----

    /**
     * The point features of the given symbol layers (all layers when none is given) whose icon
     * covers the pixel, topmost first. An icon is its image (from the layer's "icon-image", with
     * "{property}" tokens read from the feature) scaled by "icon-size" and placed by "icon-anchor",
     * at least 24 pixels square.
     */
    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        // Only symbol layers over GeoJSON sources can match here, unlike the SDK, which queries
        // every rendered layer type.
        List<Feature> found = new ArrayList<>();
        Style current = style;
        if (current == null) {
            return found;
        }
        List<String> ids = layerIds == null ? null : Arrays.asList(layerIds);
        List<Layer> layers = current.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!(layer instanceof SymbolLayer) || ids != null && !ids.isEmpty() && !ids.contains(layer.getId())) {
                continue;
            }
            SymbolLayer symbols = (SymbolLayer) layer;
            Source source = current.getSource(symbols.getSourceId());
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            List<Feature> features = ((GeoJsonSource) source).getFeatures();
            for (int j = features.size() - 1; j >= 0; j--) {
                Feature feature = features.get(j);
                if (feature.geometry() instanceof Point
                        && iconBox(current, symbols, feature).contains(coordinates.x, coordinates.y)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private RectF iconBox(Style current, SymbolLayer layer, Feature feature) {
        Point point = (Point) feature.geometry();
        PointF at = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
        Bitmap image = null;
        String name = layer.getIconImage().getValue();
        if (name != null) {
            Matcher token = TOKEN.matcher(name);
            StringBuffer resolved = new StringBuffer();
            while (token.find()) {
                String key = token.group(1);
                String value = feature.hasProperty(key) ? feature.getStringProperty(key) : "";
                token.appendReplacement(resolved, Matcher.quoteReplacement(value));
            }
            token.appendTail(resolved);
            image = current.getImage(resolved.toString());
        }
        Float scale = layer.getIconSize().getValue();
        float s = scale != null ? scale : 1f;
        float w = Math.max(MIN_HIT_SIZE, image != null ? image.getWidth() * s : 0);
        float h = Math.max(MIN_HIT_SIZE, image != null ? image.getHeight() * s : 0);
        String anchor = layer.getIconAnchor().getValue();
        anchor = anchor != null ? anchor : "center";
        float left = anchor.contains("left") ? at.x : anchor.contains("right") ? at.x - w : at.x - w / 2;
        float top = anchor.startsWith("top") ? at.y : anchor.startsWith("bottom") ? at.y - h : at.y - h / 2;
        return new RectF(left, top, left + w, top + h);
    }

    /** Runs when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Runs on each camera change. */
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** Runs on a tap on the map; returning true stops the listeners after it. */
    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }
}
