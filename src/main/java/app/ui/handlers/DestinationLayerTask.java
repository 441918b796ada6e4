/*
 * Turns a list of MapLocation markers into GeoJSON point features and puts them on the activity's
 * map. Each location's destinations are sorted, and the location gets a feature with its icon
 * name, its list index and, for shared spots, a count title. activity.locations is refilled in the
 * same order. On the first run with a loaded style, it creates the "destination-source" source,
 * the symbol layer and the marker images, and keeps the layer in activity.destinationLayer. Later
 * runs only replace the source's data.
 */
package app.ui.handlers;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Collections;

import app.delivery.model.MapLocation;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;

public final class DestinationLayerTask implements Runnable
{
    /**
     * Raw list whose elements are cast to MapLocation. Each one needs at least one destination,
     * because the icon of a single-destination marker is read from get(0).
     */
    public final ArrayList markers;

    public final MainActivity activity;


    public DestinationLayerTask(final MainActivity mainActivity, final ArrayList markerList)
    {
        activity = mainActivity;
        markers = markerList;
    }


    @Override
    public final void run()
    {
        ArrayList<Feature> features = new ArrayList<>();

        // locations is cleared and rebuilt in the same order as the features, so a feature's
        // "index" property is its slot in that list.
        activity.locations.clear();

        for (int i = 0; i < markers.size(); i++)
        {
            final MapLocation marker = (MapLocation)markers.get(i);

            // Sorts in place, so anything else holding this destinations list also sees the new
            // order. With one destination, the element at index 0 after sorting supplies the icon
            // type.
            Collections.sort(marker.destinations, NameComparator.instance);

            // GeoJSON points take longitude first. The feature id comes from the list position, so
            // the third marker gets "a-2".
            marker.feature = Feature.fromGeometry(Point.fromLngLat(marker.latLng.getLongitude(), marker.latLng.getLatitude()),
                    null, "a-" + i);
            // Two or more destinations give "marker_partner" plus a "title" of the count, such as
            // "2". A single destination of type "hotel" gives "marker_hotel" and no title.
            marker.feature.addStringProperty("icon-image", "marker_" + (marker.destinations.size() > 1 ? "partner" :
                    marker.destinations.get(0).type));
            marker.feature.addNumberProperty("index", i);

            features.add(marker.feature);

            if (marker.destinations.size() > 1)
                marker.feature.addStringProperty("title", String.valueOf(marker.destinations.size()));

            activity.locations.add(marker);
        }

        Style currentStyle = activity.map.getStyle();

        // A non-null destinationLayer marks that the source and images are already in the style.
        // With no style loaded, neither branch runs, so locations is rebuilt but the map shows
        // nothing new.
        if ((activity.destinationLayer == null) && (currentStyle != null))
        {
            currentStyle.addSource(new GeoJsonSource("destination-source", FeatureCollection.fromFeatures(features)));

            SymbolLayer destinationLayer = new SymbolLayer("destination-layer", "destination-source");
            // The "{icon-image}" and "{title}" tokens read the per-feature properties set above.
            // Allowing overlap keeps nearby markers and counts from hiding one another.
            destinationLayer.setProperties(PropertyFactory.iconAllowOverlap(true), PropertyFactory.textAllowOverlap(true),
                    PropertyFactory.iconImage("{icon-image}"), PropertyFactory.iconSize(1.0f),
                    PropertyFactory.textField("{title}"), PropertyFactory.textSize(11.5f),
                    PropertyFactory.textColor(-14135463), PropertyFactory.textFont(new String[] {"Gill Sans Regular"}),
                    PropertyFactory.textOffset(new Float[] {0.0f, 0.0f}));

            activity.destinationLayer = destinationLayer;
            currentStyle.addLayer(destinationLayer);

            Resources resources = activity.getResources();

            // These names must match the "marker_" + type values built above. Only beach, hotel,
            // office, school and partner images are registered here.
            currentStyle.addImage("marker_beach", BitmapFactory.decodeResource(resources, R.drawable.map_icon_beach), false);
            currentStyle.addImage("marker_hotel", BitmapFactory.decodeResource(resources, R.drawable.map_icon_hotel), false);
            currentStyle.addImage("marker_office", BitmapFactory.decodeResource(resources, R.drawable.map_icon_office), false);
            currentStyle.addImage("marker_partner", BitmapFactory.decodeResource(resources,
                    R.drawable.map_icon_partner), false);
            currentStyle.addImage("marker_school", BitmapFactory.decodeResource(resources, R.drawable.map_icon_school), false);
        }
        else if (currentStyle != null)
        {
            // The source is looked up by the id it was created with. If it is absent, the update
            // is skipped without error.
            GeoJsonSource destinationSource = (GeoJsonSource)currentStyle.getSource("destination-source");

            if (destinationSource != null)
                destinationSource.setGeoJson(FeatureCollection.fromFeatures(features));
        }
    }
}
