package app.ui.handlers;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.NativeMapView;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Collections;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

import app.delivery.model.MapLocation;

/**
 * Rebuilds the map markers from MapLocation entries and, when a camera fit is pending, moves the
 * camera to show them.
 */
public final class MapMarkersUpdater implements Runnable {
	private final MainActivity activity;
	private final ArrayList venues;

	public MapMarkersUpdater(MainActivity activity, ArrayList venues) {
		this.activity = activity;
		this.venues = venues;
	}

	@Override
	public final void run() {
		final MainActivity activity = this.activity;
		final ArrayList venues = this.venues;

		final ArrayList<Feature> features = new ArrayList<>();
		NameComparator2 venueComparator = NameComparator2.INSTANCE;


		activity.mapLocations.clear();
		boolean single = false;
		ArrayList<LatLng> coords = new ArrayList<>();
		for (int i = 0; i < venues.size(); i += 1) {
			MapLocation location = (MapLocation)venues.get(i);
			// Sorts each location's restaurants in place, so the caller's lists are changed.
			Collections.sort(location.restaurants, venueComparator);

			location.feature = Feature.fromGeometry(Point.fromLngLat(location.latLng.getLongitude(), location.latLng.getLatitude()),
					null, "m-" + i);
			location.feature.addStringProperty("icon-image", "marker");
			location.feature.addNumberProperty("index", i);
			features.add(location.feature);
			activity.mapLocations.add(location);
			coords.add(location.latLng);
			// The count label appears only on markers grouping more than one restaurant.
			if (location.restaurants.size() > 1) {
				location.feature.addStringProperty("title", String.valueOf(location.restaurants.size()));
			} else if (venues.size() == 1) {
				single = true;
			}
		}

		c.c.b.r.f0 style = activity.map.e();
		// The source and layer are created once; later calls only replace the GeoJSON data. With
		// no style loaded, nothing is drawn.
		if (activity.markerLayer != null || style == null) {
			if (style != null) {
				GeoJsonSource ds = (GeoJsonSource) style.g("main-marker-source");
				if (ds != null) {
					ds.setGeoJson(FeatureCollection.fromFeatures(features));
				}
			}
		} else {
			GeoJsonSource dataSource = new GeoJsonSource("main-marker-source", FeatureCollection.fromFeatures(features));
			style.d(dataSource);
			SymbolLayer clusters = new SymbolLayer("main-marker-layer",
					"main-marker-source");
			clusters.c(new c.c.b.v.b.c_2[]{
					c.c.b.g_2.j(Boolean.TRUE),
					c.c.b.g_2.q(Boolean.TRUE),
					c.c.b.g_2.k("{icon-image}"),
					new c.c.b.v.b.a_2<>("icon-anchor", "bottom"),
					c.c.b.g_2.l(1.0f),
					c.c.b.g_2.s("{title}"),
					c.c.b.g_2.v(11.5f),
					c.c.b.g_2.r(0xFF555555),
					c.c.b.g_2.t(new String[]{"Gill Sans Regular"}),
					c.c.b.g_2.u(new Float[]{0.0f, -2.15f})});
			activity.markerLayer = clusters;
			style.b(activity.markerLayer);
			Resources resources = activity.getResources();
			style.i("removeImage");
			((NativeMapView) style.a).K("marker");
			style.a("marker", BitmapFactory.decodeResource(resources, R.drawable.map_icon), false);
		}
		// Fit happens only once per request, as the flag is cleared, and only with at least one
		// venue.
		if (activity.fitCameraPending && venues.size() > 0) {
			activity.fitCameraPending = false;
			activity.map.d.l(13.0);
			c.c.b.k.a_2 update = null;
			c.c.b.r.w mapController = activity.map;
			if (!single) {
				int padding = (int) (activity.getResources().getDisplayMetrics().density * 50.0f);
				mapController = activity.map;
				// Bounds need at least two points; a single venue with one restaurant takes the
				// other branch, but a single venue with several restaurants reaches this throw.
				if (coords.size() < 2) {
					throw new c.c.b.m.b_2(coords.size());
				}
				// north/south hold the lowest/highest latitude, east/west the lowest/highest longitude
				double north = 90.0, east = Double.MAX_VALUE, south = -90.0,
						west = -1.7976931348623157E308;
				for (com.mapbox.mapboxsdk.geometry.LatLng coord : coords) {
					double lat = coord.getLatitude(), lng = coord.getLongitude();
					north = Math.min(north, lat);
					east = Math.min(east, lng);
					south = Math.max(south, lat);
					west = Math.max(west, lng);
				}
				com.mapbox.mapboxsdk.geometry.LatLngBounds bounds = new com.mapbox.mapboxsdk.geometry.LatLngBounds(south, west, north, east);
				int paddingTop = activity.headerView.getTop();
				// Top padding adds the header's top and height so the markers are not hidden under
				// it.
				update = c.c.b.k.b_2.b(bounds, padding, activity.headerView.getMeasuredHeight() + paddingTop + padding,
						padding, padding);

			} else if (venues.size() == 1) {
				update = c.c.b.k.b_2.c(((MapLocation) venues.get(0)).latLng, 13.0);
			}
			mapController.b(update, 1000);
			activity.runOnUiThread(new ZoomOutRunnable(activity));
		}
	}
}
