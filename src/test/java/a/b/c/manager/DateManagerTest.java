/*
 * Round-trips a date through DateManager's parse and format helpers, and shows that text that does
 * not match the pattern parses to 0.
 */
package a.b.c.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateManagerTest {

    @Test
    public void formatsParsesAndYears() {
        long day = DateManager.timestamp("2016-03-05", "yyyy-MM-dd");
        assertEquals("2016-03-05", DateManager.string(day, "yyyy-MM-dd"));
        assertEquals("03-05", DateManager.string(day, "MM-dd"));
        // 90 * 60000 ms is 90 minutes past the parsed midnight, so HH:mm gives 01:30.
        assertEquals("01:30", DateManager.string(day + 90 * 60000L, "HH:mm"));
        assertEquals(2016, DateManager.year(day));
        assertEquals(0, DateManager.timestamp("today", "yyyy-MM-dd"));
    }
}
