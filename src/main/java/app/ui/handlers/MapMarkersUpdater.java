/*
 * Turns a list of map locations into markers and, when a fit is requested, moves the camera to
 * show them. run builds one GeoJSON feature per location and refills activity.points in the same
 * order. It then either swaps the data of the existing marker source or, on the first run with a
 * loaded style, creates the source, the symbol layer and the marker image. The camera moves at
 * most once per fitCameraPending request: it frames all locations, or zooms in on the only one.
 */
package app.ui.handlers;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Collections;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

import app.delivery.model.MapLocation;

public final class MapMarkersUpdater implements Runnable {
	private final MainActivity activity;
	/**
	 * Raw list whose elements must all be MapLocation, since run casts each one.
	 */
	private final ArrayList venues;

	public MapMarkersUpdater(MainActivity activity, ArrayList venues) {
		this.activity = activity;
		this.venues = venues;
	}

	@Override
	public final void run() {
		final ArrayList<Feature> features = new ArrayList<>();
		RestaurantNameComparator venueComparator = RestaurantNameComparator.INSTANCE;


		activity.points.clear();
		boolean single = venues.size() == 1;
		ArrayList<LatLng> coords = new ArrayList<>();
		for (int i = 0; i < venues.size(); i += 1) {
			MapLocation location = (MapLocation)venues.get(i);
			// Sorts each location's restaurant list in place, so the new order is seen by anything
			// else holding that list.
			Collections.sort(location.restaurants, venueComparator);

			location.feature = Feature.fromGeometry(Point.fromLngLat(location.latLng.getLongitude(), location.latLng.getLatitude()),
					null, "m-" + i);
			location.feature.addStringProperty("icon-image", "marker");
			location.feature.addNumberProperty("index", i);
			features.add(location.feature);
			activity.points.add(location);
			coords.add(location.latLng);
			// Only locations with two or more restaurants get a title, so single-restaurant
			// markers show no count.
			if (location.restaurants.size() > 1) {
				location.feature.addStringProperty("title", String.valueOf(location.restaurants.size()));
			}
		}

		Style style = activity.map.getStyle();
		// Once markerLayer exists, later runs only replace the source data. If the style is not
		// loaded yet, nothing is drawn, but points is still refilled.
		if (activity.markerLayer != null || style == null) {
			if (style != null) {
				GeoJsonSource markerSource = (GeoJsonSource) style.getSource("main-marker-source");
				if (markerSource != null) {
					markerSource.setGeoJson(FeatureCollection.fromFeatures(features));
				}
			}
		} else {
			GeoJsonSource dataSource = new GeoJsonSource("main-marker-source", FeatureCollection.fromFeatures(features));
			style.addSource(dataSource);
			// The "{icon-image}" and "{title}" tokens make each symbol read those properties from
			// its own feature.
			SymbolLayer markerLayer = new SymbolLayer("main-marker-layer",
					"main-marker-source");
			markerLayer.setProperties(
					PropertyFactory.iconAllowOverlap(Boolean.TRUE),
					PropertyFactory.textAllowOverlap(Boolean.TRUE),
					PropertyFactory.iconImage("{icon-image}"),
					PropertyFactory.iconAnchor("bottom"),
					PropertyFactory.iconSize(1.0f),
					PropertyFactory.textField("{title}"),
					PropertyFactory.textSize(11.5f),
					PropertyFactory.textColor(0xFF555555),
					PropertyFactory.textFont(new String[]{"Gill Sans Regular"}),
					PropertyFactory.textOffset(new Float[]{0.0f, -2.15f}));
			activity.markerLayer = markerLayer;
			style.addLayer(activity.markerLayer);
			Resources resources = activity.getResources();
			style.removeImage("marker");
			style.addImage("marker", BitmapFactory.decodeResource(resources, R.drawable.map_icon), false);
		}
		if (activity.fitCameraPending && venues.size() > 0) {
			// Clearing the flag makes the fit happen once per request; zoom is capped at 13.
			activity.fitCameraPending = false;
			activity.map.setMaxZoomPreference(13.0);
			CameraUpdate update = null;
			MapboxMap mapController = activity.map;
			if (!single) {
				// 50dp in pixels, e.g. 100 px at density 2.0. The top padding also adds the
				// header's top offset and measured height, so markers are not framed under the
				// header.
				int padding = (int) (activity.getResources().getDisplayMetrics().density * 50.0f);
				mapController = activity.map;
				// Bounds need at least two points; a single venue takes the other branch.
				if (coords.size() < 2) {
					throw new InvalidLatLngBoundsException(coords.size());
				}
				// south/north take the lowest/highest latitude, west/east the lowest/highest longitude
				double south = 90.0, west = Double.MAX_VALUE, north = -90.0,
						east = -Double.MAX_VALUE;
				for (com.mapbox.mapboxsdk.geometry.LatLng coord : coords) {
					double lat = coord.getLatitude(), lng = coord.getLongitude();
					south = Math.min(south, lat);
					west = Math.min(west, lng);
					north = Math.max(north, lat);
					east = Math.max(east, lng);
				}
				// For points at latitudes 45 and 46 and longitudes 9 and 11, the bounds run from
				// south 45 to north 46 and from west 9 to east 11.
				com.mapbox.mapboxsdk.geometry.LatLngBounds bounds = com.mapbox.mapboxsdk.geometry.LatLngBounds.from(north, east, south, west);
				int paddingTop = activity.headerView.getTop();
				update = CameraUpdateFactory.newLatLngBounds(bounds, padding, activity.headerView.getMeasuredHeight() + paddingTop + padding,
						padding, padding);

			} else if (venues.size() == 1) {
				update = CameraUpdateFactory.newLatLngZoom(((MapLocation) venues.get(0)).latLng, 13.0);
			}
			// The animation lasts 1000 ms; ZoomOutRunnable is then posted to the UI thread.
			mapController.animateCamera(update, 1000);
			activity.runOnUiThread(new ZoomOutRunnable(activity));
		}
	}
}
