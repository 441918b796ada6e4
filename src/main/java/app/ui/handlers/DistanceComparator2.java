/*
 * Orders MapLocation objects by the straight-line distance of their point from an origin fixed at
 * construction, nearest first. Each call recomputes both distances, so sorting a list costs two
 * square roots per comparison.
 */
package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.MapLocation;

public final class DistanceComparator2 implements Comparator {

    public final float originX;
    public final float originY;

    public DistanceComparator2(final float x,
                              final float y) {
        this.originX = x;
        this.originY = y;
    }

    @Override
    public final int compare(final Object object1,
            final Object object2) {
        // The Comparator is raw, so any element that is not a MapLocation throws
        // ClassCastException here. Example: with origin (0,0), points (3,4) and (6,8) give
        // distances 5 and 10, so the result is -1.
        final MapLocation location1 = (MapLocation) object1;
        final MapLocation location2 = (MapLocation) object2;

        final Double distance1 = Math.sqrt(
                Math.pow((location1.point.x - this.originX), 2)
                + Math.pow((location1.point.y - this.originY), 2));

        final Double distance2 = Math.sqrt(
                Math.pow((location2.point.x - this.originX), 2)
                + Math.pow((location2.point.y - this.originY), 2));

        // If either distance is NaN, both tests are false and the pair counts as equal.
        final int result = (distance1 - distance2 < 0) ? -1
                : (distance1 - distance2 > 0) ? 1 : 0;

        /* -1 means location1 < location2 (closer first). */
        return result;
    } /* End of compare. */

}
