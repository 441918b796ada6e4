/*
 * Checks that GeometryBounds.boundsOf returns [minLng, minLat, maxLng, maxLat] over every
 * coordinate of a point, a line or a polygon. The values are compared exactly, with a delta of 0.
 */
package app.geo;

import static org.junit.Assert.assertArrayEquals;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;

import java.util.Arrays;

import org.junit.Test;

public class GeometryBoundsTest {

    @Test
    public void boundsSpanEveryCoordinate() {
        Point a = Point.fromLngLat(9.1, 45.5);
        Point b = Point.fromLngLat(9.3, 45.4);
        Point c = Point.fromLngLat(9.2, 45.6);
        // A single point gives a box with no area, where min equals max.
        assertArrayEquals(new double[]{9.1, 45.5, 9.1, 45.5}, GeometryBounds.boundsOf(a), 0);
        assertArrayEquals(new double[]{9.1, 45.4, 9.3, 45.6},
                GeometryBounds.boundsOf(LineString.fromLngLats(Arrays.asList(a, b, c))), 0);
        // The ring closes by repeating a; the repeated point does not change the bounds.
        assertArrayEquals(new double[]{9.1, 45.4, 9.3, 45.6},
                GeometryBounds.boundsOf(Polygon.fromLngLats(Arrays.asList(Arrays.asList(a, b, c, a)))), 0);
    }
}
