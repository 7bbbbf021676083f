package datetime

import app.datetime.DurationParser

/**
 * The seconds of an ISO-8601 duration ("PT44M" is 2640).
 */
fun String.parseDuration(): Int = DurationParser.parseDuration(this)
