package nz.co.obretor.ondemand.common.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.AppConstants

/**
 * The date as episode labels show it, e.g. "Tue 4 Jun", in New Zealand time.
 */
fun Date.formatAsEpisodeDate(): String {
    val format = SimpleDateFormat("EEE d MMM", Locale.ENGLISH)
    format.timeZone = AppConstants.TIME_ZONE
    return format.format(this)
}
