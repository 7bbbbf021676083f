package nz.co.obretor.ondemand.play.service.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 timestamps in UTC, as the services take them (e.g. "2024-05-01T09:30:00.000Z").
 */
object IsoDateFormatter {
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(date)
}
