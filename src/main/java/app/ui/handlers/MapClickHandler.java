/*
 * Handles taps on the map. A tap first asks an open popup to close. Marker-layer features are then
 * checked, and destination-layer features only if no marker was hit. A marker hit selects the
 * matching entry of activity.points. A destination hit loads that location's destinations into the
 * popup list and may recenter the camera. It then places the popup above or below and left or
 * right of the marker, refreshes the list, and posts a scroll animation when there is more than
 * one entry. Other map listeners can still receive the click.
 */
package app.ui.handlers;

import android.graphics.PointF;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

import app.delivery.model.MapLocation;
import net.melronex.breakapp.ui.scenes.MainActivity;

public final class MapClickHandler implements MapboxMap.OnMapClickListener {

    public final MainActivity activity;

    /**
     * Multiplies every fixed popup size used below (17, 90, 106, 152, 28, 200 and so on) to turn
     * it into pixels.
     */
    public final float scale;

    @Override
    public final boolean onMapClick(final LatLng point) {
        boolean clickHandled = false;

        // The popup state change happens before any hit test, so tapping empty map still changes
        // the popup state.
        if (!this.activity.popupHidden) {
            this.activity.popupOffset = 0;
            this.activity.setPopupState(2);
        }

        // The screen point is computed once and reused by both layer queries.
        final PointF screenPoint = this.activity.map.getProjection()
                .toScreenLocation(point);

        /* Look for a point feature under the click. */
        List<Feature> features = this.activity.map
                .queryRenderedFeatures(
                        screenPoint,
                        this.activity.markerLayer.getId()
                );
        // Only the first feature is used. Its "index" property is the position in activity.points.
        if (features.size() > 0) {
            this.activity.selectPoint(
                    this.activity.points.get(
                            (features.get(0)).getNumberProperty("index")
                                    .intValue()
                    )
            );
            clickHandled = true;
        }

        if (!clickHandled) {
            /* Otherwise look for a location feature under the click. */
            features = this.activity.map
                    .queryRenderedFeatures(
                            screenPoint,
                            this.activity.destinationLayer.getId()
                    );
            if (features.size() > 0) {
                final MapLocation location = this.activity.locations.get(
                        (features.get(0)).getNumberProperty("index")
                                .intValue()
                );

                final PointF markerPoint = this.activity.map.getProjection().toScreenLocation(location.latLng);

                // 60 density units turned into pixels, so a density of 2 gives 120 px. The
                // vertical offset is a tenth of the map height, so a 1000 px map gives 100.
                final int offset = (int) (60 * this.activity.getResources()
                        .getDisplayMetrics().density);
                final int verticalOffset = (int) (0.1 * this.activity
                        .mapView.getMeasuredHeight());

                // The shared destinations list is refilled in place before the adapter refresh
                // further down.
                this.activity.destinations.clear();
                this.activity.destinations.addAll(location.destinations);
                // The camera is centered on a point to the right of and above the marker. This
                // moves the marker left and down on screen, leaving room for the popup.
                if (!this.activity.popupCollapsed) {
                    /* Shift the camera relative to the marker. */
                    final PointF offsetPoint = new PointF(
                            markerPoint.x + offset,
                            markerPoint.y - verticalOffset);
                    final LatLng newPoint = this.activity.map.getProjection()
                            .fromScreenLocation(offsetPoint);
                    this.activity.map.setCameraPosition(
                            new CameraPosition(newPoint, -1d, -1d, -1d, null)
                    );
                    // The marker is projected again because the camera moved. The placement checks
                    // below need its new screen position.
                    markerPoint.set(
                            this.activity.map.getProjection().toScreenLocation(location.latLng)
                    );
                    this.activity.setPopupState(3);
                }

                final ViewGroup bottomPanel = (ViewGroup) ((ViewGroup) this.activity.nearbyToggle
                        .getParent()).getParent();

                /* If the popup fits below the marker, show it there; otherwise
                 * show it above the marker. */
                if ((bottomPanel.getTop()) - (int) (16 * this.scale + (90 * this.scale
                        + (markerPoint.y + 17 * this.scale))) >= 0) {
                    this.activity.bottomPointer.setVisibility(View.GONE);
                    this.activity.topPointer.setVisibility(View.VISIBLE);
                    this.activity.popupParams.topMargin	        = (int) (markerPoint.y + 17 * this.scale);
                } else {
                    this.activity.bottomPointer.setVisibility(View.VISIBLE);
                    this.activity.topPointer.setVisibility(View.GONE);
                    // Above the marker, the margin drops by 17 + 106 scaled units, so with scale 2
                    // and y 500 it becomes 254.
                    this.activity.popupParams.topMargin           = (int) (markerPoint.y - (17 * this.scale) - (106 * this.scale));
                }

                /* If the marker is too close to the right edge of the map view, add the
                 * popup bubble to the left.*/
                if (this.activity.mapView.getMeasuredWidth() -
                        (int) (markerPoint.x + 17 * this.scale) < 200 * this.scale) {
                    // Example: scale 2, map width 1080, marker x 800 gives 1080 - 834 = 246, which
                    // is less than 400. The popup aligns right with leftMargin 800 - 304 = 496.
                    this.activity.popupLayout.setGravity(Gravity.RIGHT);
                    this.activity.popupParams.leftMargin          = (int) (markerPoint.x - (152 * this.scale));
                } else {
                    this.activity.popupLayout.setGravity(Gravity.LEFT);
                    this.activity.popupParams.leftMargin          = (int) (markerPoint.x - (28 * this.scale));
                }

                /* Refresh the popup list. */
                this.activity.destinationsView.getAdapter().notifyDataSetChanged();

                /* With more than one item, post a delayed follow-up. */
                if (this.activity.destinations.size() > 1) {
                    // A no-argument Handler posts to the current thread's looper. The 50 ms delay
                    // lets the list redraw with the new data first.
                    new Handler().postDelayed(
                            new ScrollAnimationStarter(this.activity),
                            50);
                }
            }
        }

        /* The click is never consumed. */
        return false;
    }

    public MapClickHandler(final MainActivity activity, final float scale) {
        this.activity = activity;
        this.scale = scale;
    }

}
