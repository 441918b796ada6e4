package app.delivery.model;

import android.graphics.PointF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

/**
 * Holds a point tapped or shown on the map, with its map and screen coordinates and the
 * destinations and restaurants found there; the fields are never set in this class.
 */
public class MapLocation {
    //---- Associations ----------------------------------------------------------------------------

    /** Destination data */
    public ArrayList<Destination> destinations;

    /** Restaurant data */
    public ArrayList<Restaurant> restaurants;

    //---- Properties ------------------------------------------------------------------------------

    /** Generic feature data */
    public Feature feature;

    /** Latitude and longitude */
    public LatLng latLng;

    /** Screen location */
    public PointF point;
}
