package nz.co.obretor.ondemand

import java.util.TimeZone

/**
 * App-wide constants.
 */
object AppConstants {
    /**
     * The service's dates without an offset are New Zealand local times.
     */
    @JvmField
    val TIME_ZONE: TimeZone = TimeZone.getTimeZone("Pacific/Auckland")
}
