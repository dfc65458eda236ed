/*
 * Checks AndroidContextUtils against the app that Robolectric loads, and StringUtils' trailing
 * slash, number extraction, time format and blank test.
 */
package com.galmeren.stereorast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void appFactsComeFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, AndroidContextUtils.getVersionCode(context));
        assertTrue(AndroidContextUtils.getDataDir(context).endsWith("/"));
    }

    @Test
    public void fixLastSlashAddsOneSlash() {
        assertEquals("/a/b/", StringUtils.fixLastSlash("/a/b"));
        assertEquals("/a/b/", StringUtils.fixLastSlash("/a/b/"));
    }

    @Test
    public void convertToIntReadsTheNumberInText() {
        // Digits inside other text are read; text with no digits throws.
        assertEquals(42, StringUtils.convertToInt("abc42x"));
        assertThrows(NumberFormatException.class, () -> StringUtils.convertToInt("no digits"));
        assertThrows(NumberFormatException.class, () -> StringUtils.convertToInt("1.2.3"));
        // A failed parse is also logged under the convertToInt tag, which ShadowLog captures.
        assertFalse(ShadowLog.getLogsForTag("convertToInt").isEmpty());
    }

    @Test
    public void generateTimeShowsHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 1 h 2 min 5 s; 65000 ms is 1 min 5 s and drops the hours field.
        assertEquals("01:02:05", StringUtils.generateTime(3725000));
        assertEquals("01:05", StringUtils.generateTime(65000));
    }

    @Test
    public void isBlank() {
        assertTrue(StringUtils.isBlank(null));
        // Whitespace alone counts as blank; surrounding spaces do not make text blank.
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));
    }
}
