/*
 * Checks DurationParser on ISO 8601 durations: whole seconds out, a leading minus, forms without
 * any component read as 0, and seconds formatted back.
 */
package app.datetime

import org.junit.Assert.assertEquals
import org.junit.Test

class DurationParserTest {

    @Test
    fun parsesIsoDurationsToSeconds() {
        // 86400 + 7200 + 180 + 4 = 93784 seconds.
        assertEquals(93784, DurationParser.parseDuration("P1DT2H3M4S"))
        assertEquals(-86400, DurationParser.parseDuration("-P1D"))
        // the fraction of a second is dropped
        assertEquals(93603, DurationParser.parseDuration("P1DT2H3.5S"))
    }

    @Test
    fun rejectsBareAndMalformedDurations() {
        assertEquals(0, DurationParser.parseDuration("P"))
        assertEquals(0, DurationParser.parseDuration("PT"))
        assertEquals(0, DurationParser.parseDuration("1H"))
    }

    @Test
    fun formatsSecondsBack() {
        // 3725 = 3600 + 120 + 5.
        assertEquals("PT1H2M5S", DurationParser.formatDuration(3725, null))
        assertEquals("PT0S", DurationParser.formatDuration(0, null))
    }
}
