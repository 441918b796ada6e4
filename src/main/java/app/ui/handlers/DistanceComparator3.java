package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Restaurant;

/**
 * Orders by rating, lowest first: rated places come before unrated ones, and two unrated places
 * compare equal.
 */
public final class DistanceComparator3 implements Comparator
{
    public static final DistanceComparator3 instance = new DistanceComparator3();


    @Override
    public final int compare(final Object o1, final Object o2)
    {
        final Restaurant p1 = (Restaurant)o1;
        final Restaurant p2 = (Restaurant)o2;

        // Places without a rating sort after rated ones
        if ((p1.rating != null) && (p2.rating != null))
            return Double.compare(p1.rating, p2.rating);
        else if (p1.rating != null)
            return -1000;
        else if (p2.rating != null)
            return 1000;
        else
            return 0;
    }
}
