package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Restaurant;

/**
 * Orders by distance, nearest first: places with a distance come before those without, and two
 * places without one compare equal.
 */
public final class DistanceComparator3 implements Comparator
{
    public static final DistanceComparator3 instance = new DistanceComparator3();


    @Override
    public final int compare(final Object o1, final Object o2)
    {
        final Restaurant p1 = (Restaurant)o1;
        final Restaurant p2 = (Restaurant)o2;

        // Places without a distance sort after the others
        if ((p1.distance != null) && (p2.distance != null))
            return Double.compare(p1.distance, p2.distance);
        else if (p1.distance != null)
            return -1000;
        else if (p2.distance != null)
            return 1000;
        else
            return 0;
    }
}
