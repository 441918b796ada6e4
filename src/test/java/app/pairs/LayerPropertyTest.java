/*
 * Two StringKeyPairs with the same key and different arrays of equal contents collapse to one
 * entry in a HashSet. So the pair's equals and hashCode must compare array contents, because an
 * array's own equals compares identity.
 */
package app.pairs;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class LayerPropertyTest {

    @Test
    public void pairsWithEqualArraysAreOneInAHashSet() {
        Set<LayerProperty<Float[]>> set = new HashSet<>();
        set.add(new StringKeyPair<>("text-offset", new Float[]{0.0f, -2.15f}));
        set.add(new StringKeyPair<>("text-offset", new Float[]{0.0f, -2.15f}));
        assertEquals(1, set.size());
    }
}
