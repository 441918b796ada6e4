/*
 * Checks that ConsumerManager loads a sorted country list and picks the dialling prefix from the
 * default locale. It also checks that distances are formatted in three bands. Each test changes
 * the JVM default locale and restores it in finally, so other tests are not affected.
 */
package app.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsumerManagerTest {

    @Test
    public void countriesAreNamedSortedAndGiveTheLocalesPrefix() {
        Locale locale = Locale.getDefault();
        // With Italy as the default locale, the selected prefix is expected to be +39.
        Locale.setDefault(Locale.ITALY);
        try {
            ConsumerManager manager = new ConsumerManager();
            manager.loadCountries(RuntimeEnvironment.getApplication());
            assertEquals("+39", manager.selectedPrefix);
            assertEquals(230, manager.countryCodes.length);
            assertEquals("Afghanistan", manager.countryCodes[0][0]);
            for (int i = 1; i < manager.countryCodes.length; i++) {
                // The comparison uses <= 0, so equal neighbouring names pass, while any descending
                // pair fails.
                assertTrue(manager.countryCodes[i - 1][0].compareTo(manager.countryCodes[i][0]) <= 0);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void distanceHasThreeBands() {
        Locale locale = Locale.getDefault();
        // The US locale fixes the decimal separator as a point, giving "2.35 km" and not "2,35
        // km".
        Locale.setDefault(Locale.US);
        try {
            ConsumerManager manager = new ConsumerManager();
            // 750 m stays in metres; 2345 m becomes kilometres with two decimals (2.35); 12345 m
            // becomes whole kilometres (12).
            assertEquals("750m", manager.formatDistance(750.0));
            assertEquals("2.35 km", manager.formatDistance(2345.0));
            assertEquals("12 km", manager.formatDistance(12345.0));
            // A missing distance gives a null string, not an empty one.
            assertNull(manager.formatDistance(null));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
