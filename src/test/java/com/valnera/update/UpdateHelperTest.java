/*
 * Pins UpdateHelper.compareVersion(current, other): negative when other is newer, zero when equal,
 * positive when other is older.
 */
package com.valnera.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateHelperTest {

    @Test
    public void compareVersionRules() {
        assertTrue(UpdateHelper.compareVersion("2.28", "2.29") < 0);
        assertTrue(UpdateHelper.compareVersion("2.28", "3.0") < 0);
        // parts are numbers, not text
        assertTrue(UpdateHelper.compareVersion("2.28", "2.100") < 0);
        // As text "28" would sort before "3", but as numbers 28 > 3, so 2.28 is newer.
        assertTrue(UpdateHelper.compareVersion("2.28", "2.3") > 0);
        assertTrue(UpdateHelper.compareVersion("2.28", "2.28.1") < 0);
        // A missing part counts as 0, and surrounding whitespace such as "\r" is ignored.
        assertEquals(0, UpdateHelper.compareVersion("2.28", "2.28.0"));
        assertEquals(0, UpdateHelper.compareVersion("2.28", " 2.28\r"));
        assertTrue(UpdateHelper.compareVersion("2.28", "2.27.9") > 0);
        // nothing stored yet is never newer
        assertTrue(UpdateHelper.compareVersion("2.28", null) >= 0);
        assertTrue(UpdateHelper.compareVersion("2.28", "") >= 0);
    }
}
