package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Restaurant;

/**
 * Orders restaurants by rating in ascending order; restaurants with no rating come after all rated
 * ones, and two unrated ones count as equal.
 */
public final class DistanceComparator implements Comparator {
    public static final DistanceComparator instance = new DistanceComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Restaurant lhs = (Restaurant) o1;
        Restaurant rhs = (Restaurant) o2;
        // Entries without a value are sorted last
        return (lhs.rating != null && rhs.rating != null) ? Double.compare(lhs.rating, rhs.rating) : lhs.rating != null ? -1 : rhs.rating != null ? 1 : 0;
    }
}
