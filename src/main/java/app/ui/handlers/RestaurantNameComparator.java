/*
 * Orders Restaurant objects by name, using String.compareTo. This is case-sensitive and goes by
 * UTF-16 code units, so "Zeta" sorts before "alpha".
 */
package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Restaurant;

public final class RestaurantNameComparator implements Comparator {

    /**
     * The comparator holds no state, so one shared instance serves every caller.
     */
    public static final RestaurantNameComparator INSTANCE =
            new RestaurantNameComparator();

    @Override
    public final int compare(final Object object1,
            final Object object2) {
        final Restaurant restaurant1 = (Restaurant) object1;
        final Restaurant restaurant2 = (Restaurant) object2;

        return restaurant1.name.compareTo(restaurant2.name);
    } /* End of compare. */

}
