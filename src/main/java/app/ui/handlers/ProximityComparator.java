/*
 * Sorts MapLocation objects by the Euclidean distance of their point from a fixed origin, smallest
 * distance first. Both distances are recomputed on every comparison.
 */
package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.MapLocation;

public final class ProximityComparator implements Comparator {

    public final float originX;
    public final float originY;

    public ProximityComparator(final float x,
                              final float y) {
        this.originX = x;
        this.originY = y;
    }

    @Override
    public final int compare(final Object object1,
            final Object object2) {
        // Elements that are not MapLocation throw ClassCastException, because the Comparator is
        // raw. Example: origin (1,1), points (4,5) and (1,3) give distances 5 and 2, so the result
        // is 1.
        final MapLocation location1 = (MapLocation) object1;
        final MapLocation location2 = (MapLocation) object2;

        final Double distance1 = Math.sqrt(
                Math.pow((location1.point.x - this.originX), 2)
                + Math.pow((location1.point.y - this.originY), 2));

        final Double distance2 = Math.sqrt(
                Math.pow((location2.point.x - this.originX), 2)
                + Math.pow((location2.point.y - this.originY), 2));

        // A NaN distance makes both tests false, so such a pair compares as equal.
        final int result = (distance1 - distance2 < 0) ? -1
                : (distance1 - distance2 > 0) ? 1 : 0;

        /* -1 means location1 < location2 (closer first). */
        return result;
    } /* End of compare. */

}
