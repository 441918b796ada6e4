package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Restaurant;

/**
 * Orders restaurants by distance in ascending order; restaurants with no distance come after all the
 * others, and two without one count as equal.
 */
public final class DistanceComparator implements Comparator {
    public static final DistanceComparator instance = new DistanceComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Restaurant lhs = (Restaurant) o1;
        Restaurant rhs = (Restaurant) o2;
        // Entries without a value are sorted last
        return (lhs.distance != null && rhs.distance != null) ? Double.compare(lhs.distance, rhs.distance) : lhs.distance != null ? -1 : rhs.distance != null ? 1 : 0;
    }
}
