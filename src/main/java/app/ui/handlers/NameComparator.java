/*
 * Orders destinations by name using String.compareTo, which is case-sensitive and compares UTF-16
 * code units.
 */
package app.ui.handlers;

import java.util.Comparator;

import app.delivery.model.Destination;

public final class NameComparator implements Comparator {
    public static final NameComparator instance = new NameComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Destination lhs = (Destination) o1;
        Destination rhs = (Destination) o2;
        return lhs.name.compareTo(rhs.name);
    }
}
