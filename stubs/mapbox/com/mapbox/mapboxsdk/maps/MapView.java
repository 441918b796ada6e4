/*
 * Stand-in for the Mapbox Android SDK 9.x MapView (the real SDK, a native OpenGL renderer, cannot
 * be had here). It draws a plain background; taps and drags reach the map as the real gestures do.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A view holding one {@link MapboxMap}. A tap (down and up within the touch slop) calls the map
 * click listeners with the position under it; a drag, when scroll gestures are on, pans the camera
 * (move listeners while dragging, idle ones after the up).
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "mapbox_cameraPosition";
    private final MapboxMap mapboxMap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private boolean destroyed;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapboxMap = new MapboxMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFEDEAE2);
        setClickable(true);
    }

    /** Restores the camera saved by {@link #onSaveInstanceState}. */
    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (saved != null && saved.length == 5) {
            mapboxMap.setCamera(new CameraPosition(new LatLng(saved[0], saved[1]), saved[2], saved[3], saved[4]),
                    false);
        }
    }

    /** Calls back with the map once the main looper gets to it (never after onDestroy). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike the SDK, where they drive its map
     * renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** Drops pending callbacks and listeners. */
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        mapboxMap.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = mapboxMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[] {c.target.getLatitude(), c.target.getLongitude(),
                c.zoom, c.tilt, c.bearing});
    }

    /**
     * Only taps and one-finger pans are handled here, while the SDK's gestures also zoom by pinch
     * or double tap, rotate, tilt and fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop
                        && mapboxMap.getUiSettings().isScrollGesturesEnabled()) {
                    dragging = true;
                }
                if (dragging) {
                    // The point under the finger stays under it: the centre moves the other way.
                    PointF center = new PointF(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                    mapboxMap.setCamera(new CameraPosition(mapboxMap.getProjection().fromScreenLocation(center),
                            -1, -1, -1), false);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    mapboxMap.scheduleIdle();
                } else if (Math.hypot(x - downX, y - downY) <= touchSlop) {
                    performClick();
                    mapboxMap.onMapClick(new PointF(x, y));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    mapboxMap.scheduleIdle();
                }
                return true;
            default:
                return true;
        }
    }
}
