/*
 * Computes an axis-aligned bounding box, [minimum longitude, minimum latitude, maximum longitude,
 * maximum latitude], for GeoJSON geometries. boundsOf flattens every coordinate of the given
 * geometry into one point list and passes it to boundsOfPoints, which scans it for the extremes. A
 * geometry collection recurses into each member, turns each member's box into its four corner
 * points, and takes the bounds of those corners. Any geometry other than the seven handled types
 * throws, and a null geometry fails at getClass with a NullPointerException.
 */
package app.geo;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a way to get the bounds of a Geometry object.
 */
public final class GeometryBounds {

    /**
     * Computes the bounds of a geometry object.
     *
     * @param geometry geometry object to get bounds of
     * @return bounds of geometry object in (west min, south min, east max, north max) coordinates
     */
    public static double[] boundsOf(Geometry geometry) {
        // A single point gives a box with zero width and height, e.g. (10, 20) becomes [10, 20,
        // 10, 20].
        if (geometry instanceof Point) {
            Point point = (Point) geometry;

            ArrayList<Point> points = new ArrayList<>();
            points.add(point);

            return boundsOfPoints(points);
        }

        if (geometry instanceof MultiPoint) {
            MultiPoint multiPoint = (MultiPoint) geometry;
            ArrayList<Point> points = new ArrayList<>();
            points.addAll(multiPoint.coordinates());

            return boundsOfPoints(points);
        }

        if (geometry instanceof LineString) {
            LineString lineString = (LineString) geometry;
            ArrayList<Point> points = new ArrayList<>();
            points.addAll(lineString.coordinates());

            return boundsOfPoints(points);
        }

        if (geometry instanceof MultiLineString) {
            MultiLineString multiLineString = (MultiLineString) geometry;
            ArrayList<Point> points = new ArrayList<>();
            // The parts are simply concatenated, because min and max do not depend on order or on
            // which part a point came from.
            for (int i = 0; i < multiLineString.coordinates().size(); i++) {
                points.addAll(multiLineString.coordinates().get(i));
            }

            return boundsOfPoints(points);
        }

        if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            ArrayList<Point> points = new ArrayList<>();

            // Every ring is visited, interior rings included, not just the outer boundary.
            for (int i = 0; i < polygon.coordinates().size(); i++) {
                for (int j = 0; j < polygon.coordinates().get(i).size(); j++) {
                    points.add(polygon.coordinates().get(i).get(j));
                }
            }

            return boundsOfPoints(points);
        }

        if (geometry instanceof MultiPolygon) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            ArrayList<Point> points = new ArrayList<>();

            for (int i = 0; i < multiPolygon.coordinates().size(); i++) {
                for (int j = 0; j < multiPolygon.coordinates().get(i).size(); j++) {
                    // Three levels deep: polygons, then their rings, then each ring's positions.
                    for (int k = 0; k < multiPolygon.coordinates().get(i).get(j).size(); k++) {
                        points.add(multiPolygon.coordinates().get(i).get(j).get(k));
                    }
                }
            }

            return boundsOfPoints(points);
        }

        if (geometry instanceof GeometryCollection) {
            GeometryCollection geometryCollection = (GeometryCollection) geometry;
            ArrayList<Point> tempPoints = new ArrayList<>();

            // An empty collection adds no corners, so it ends with the infinite starting box from
            // boundsOfPoints. Nested collections are handled by the recursive call.
            for (Geometry tempGeometry : geometryCollection.geometries()) {
                double[] tempBounds = boundsOf(tempGeometry);
                // Corners are added as south-west, south-east, north-east, north-west. For a
                // member box [0, 0, 2, 1] that gives (0,0), (2,0), (2,1), (0,1), whose extremes
                // rebuild the same box, so bounding all corners equals merging all member boxes.
                tempPoints.add(Point.fromLngLat(tempBounds[0], tempBounds[1]));
                tempPoints.add(Point.fromLngLat(tempBounds[2], tempBounds[1]));

                tempPoints.add(Point.fromLngLat(tempBounds[2], tempBounds[3]));
                tempPoints.add(Point.fromLngLat(tempBounds[0], tempBounds[3]));
            }

            MultiPoint tempMultiPoint = MultiPoint.fromLngLats(tempPoints);
            ArrayList<Point> points = new ArrayList<>();
            points.addAll(tempMultiPoint.coordinates());

            return boundsOfPoints(points);
        }

        throw new RuntimeException("Unknown geometry class: " + geometry.getClass());
    }

    /**
     * Gets bounds of a list of points.
     *
     * @param points points to get bounds of
     * @return bounds ([ west, south, east, north ] coordinates)
     */
    public static double[] boundsOfPoints(List<Point> points) {
        // The infinite starting values let the first finite coordinate replace each slot. An empty
        // list returns [+inf, +inf, -inf, -inf], where west exceeds east.
        double[] bounds = {
                Double.POSITIVE_INFINITY,
                Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY,
                Double.NEGATIVE_INFINITY
        };

        // The four checks are independent rather than else-if because one point can set both a
        // minimum and a maximum. Points (3,5) then (-1,7) give [3,5,3,5] and then [-1,5,3,7]. A
        // NaN coordinate fails every comparison and is ignored.
        for (Point point : points) {
            if (bounds[0] > point.longitude()) {
                bounds[0] = point.longitude();
            }

            if (bounds[1] > point.latitude()) {
                bounds[1] = point.latitude();
            }

            if (bounds[2] < point.longitude()) {
                bounds[2] = point.longitude();
            }

            if (bounds[3] < point.latitude()) {
                bounds[3] = point.latitude();
            }
        }

        // Longitudes are compared as plain numbers, so a line from 179 to -179 yields west -179
        // and east 179 rather than a box across the antimeridian.
        return bounds;
    }
}
