package formatting

import app.util2.DurationFormatter

/**
 * A duration of this many seconds as "mm:ss", or "h:mm:ss" from an hour.
 */
fun Int.formatDuration(): String = DurationFormatter.formatDuration(this * 1000)
