package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Restaurant;

/**
 * Sorts Restaurant objects by name with String.compareTo, so the order is case-sensitive. A null
 * name throws.
 */
public final class NameComparator2 implements Comparator {

    public static final NameComparator2 INSTANCE =
            new NameComparator2();

    @Override
    public final int compare(final Object object1,
            final Object object2) {
        // Objects that are not Restaurant fail here with ClassCastException.
        final Restaurant location1 = (Restaurant) object1;
        final Restaurant location2 = (Restaurant) object2;

        return location1.name.compareTo(location2.name);
    } /* End of compare. */

}
