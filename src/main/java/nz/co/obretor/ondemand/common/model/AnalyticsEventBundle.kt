package nz.co.obretor.ondemand.common.model

/**
 * An analytics bundle that belongs to one named event.
 */
interface AnalyticsEventBundle : AnalyticsBundle {
    var event: String
}
